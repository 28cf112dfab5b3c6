/*
 * Stored procedure that reads document ids from the temp table named by the DocumentList parameter
 * and sends them to the documents file-extract batch action. It then waits on each returned job
 * and fetches each job's results. The work runs in three passes in this order: submit every batch,
 * poll every job, then fetch every result. One deadline, computed from ExportTimeout, covers all
 * three passes. The procedure passes itself to the poller as the callback.
 */
package ElteTo;

import java.util.ArrayList;

public class ExportDocumentsProcedure extends WorkflowActionBase implements ActionCallback {

    @Override
    public void execute(final WorkflowContext procContext) throws SqlException {
        super.initialize(procContext);
        // Check the presence of the required argument
        final String argName = "DocumentList";
        // The argument must name a non-empty temp table; otherwise error 393219 is raised before
        // any request is sent.
        String documentList = parameters.get(argName);
        if (PlatformInfo.isEmpty(documentList)) {
            final String MESSAGE = "{0} is required for executing {1} stored procedure.";
            throw Exceptions.create(393219, ErrorCategory.SQL, new String[] { "exception.required_columns", argName }, MESSAGE, argName, "ExportDocuments");
        }
        final String operationName = "ExportDocuments";
        // Get DocumentList
        final DataRow[] documentsList = JobHelper.getTempTableRows(connection, documentList, argName);
        // Get PollInterval
        final String PollIntervalName = "PollInterval";
        final int pollInterval = JobHelper.getClampedInt(parameters, PollIntervalName, 15, 10);
        // Get ExportTimeout
        final String ExportTimeoutName = "ExportTimeout";
        // With no ExportTimeout given, the limit is 600 * 6 = 3600, which deadlineFromSeconds
        // turns into an end time.
        final int exportTimeout = JobHelper.getIntOrDefault(parameters, ExportTimeoutName, 600 * 6);
        final long endTime = JobHelper.deadlineFromSeconds(exportTimeout);
        final String baseUrl = procContext.getString("baseurl");
        // The parameters are appended as a query string to every batch submission.
        final String batchUrl = baseUrl + "/objects/documents/batch/actions/fileextract" + JobHelper.buildQueryString(parameters, true);
        // Job ids of all the batch requests.
        ArrayList<String> jobIdArray = new ArrayList<>();
        int batchChunkSize = 500;
        // Connections flagged by usesSmallBatches send 2 ids per request instead of 500.
        if (MetadataProvider.usesSmallBatches(connection)) {
            batchChunkSize = 2;
        }
        // Send the documents in batches and store the job id of each batch.
        for (int startIndex = 0; startIndex < documentsList.length;) {
            // Check the exportTimeout before making new requests
            JobHelper.checkTimeout(endTime, operationName, exportTimeout);
            // The last batch is cut short at the end of the list: 1203 rows in chunks of 500 give
            // 0-500, 500-1000 and 1000-1203.
            int endIndex = startIndex + batchChunkSize;
            if (endIndex > documentsList.length)
                endIndex = documentsList.length;
            final String batchRequest = buildIdBatch(documentsList, startIndex, endIndex);
            final String jobId = JobHelper.submitBatch(procContext, batchUrl, batchRequest);
            // A batch that returns an empty job id is neither polled nor fetched.
            if (!PlatformInfo.isEmpty(jobId)) {
                jobIdArray.add(jobId);
            }
            startIndex += batchChunkSize;
        }
        // Wait for each job.
        for (String jobId : jobIdArray) {
            JobHelper.pollJobUntilDone(procContext, baseUrl, jobId, pollInterval, endTime, operationName, exportTimeout, this);
        }
        // Fetch the results of each job.
        for (String jobId : jobIdArray) {
            JobHelper.checkTimeout(endTime, operationName, exportTimeout);
            // The job id is placed in the results path of the same fileextract action.
            String getResultsUrl = baseUrl + PlatformInfo.format("/objects/documents/batch/actions/fileextract/{0}/results", new String[] { jobId });
            JobHelper.fetchResults(procContext, getResultsUrl, jobId);
        }
    }

    /**
     * Builds the JSON list of the document ids from startIndex up to, but not
     * including, endIndex.
     */
    private String buildIdBatch(final DataRow[] records, final int startIndex, final int endIndex) throws SqlException {

        final JsonBuilder json = new JsonBuilder();
        json.setIndented(false);

        for (int i = startIndex; i < endIndex; ++i) {
            // Every row in the range must carry an Id, checked by getRequiredValue against the
            // DocumentList name.
            final String id = JobHelper.getRequiredValue(records[i], "Id", "DocumentList");
            // Indexes restart at 0 in each batch: record 502 in the batch that starts at 500 goes
            // to /json[2]/id.
            json.put("/json[" + (i - startIndex) + "]/id", id, JsonValueType.STRING);
        }

        return json.toString();
    }

    @Override
    public String getName() {
        return "";
    }
}
