/*
 * Cancels the jobs named by a JobList parameter, given either as a comma-separated string or as a
 * #TEMP table whose rows have a JobId column. The ids are split into batches, and each batch is
 * sent as one JSON POST to the cancel endpoint under the base URL. Each job entry in a response
 * becomes one output row with JobId, Success, ErrorType and ErrorMessage, so one call yields a row
 * for each reported job across all batches.
 */
package ElteTo;

/**
 * Stored Procedure to cancel one or more jobs.
 */
public class CancelJobsProcedure extends WorkflowActionBase implements ActionCallback {
    
    /**
     * JSON paths read when a request reports errors; messages and types are added as separate
     * request options in buildRequest.
     */
    private static final String[] ERROR_MESSAGE_PATHS = new String[] {"/json/errors/*/message"};
    private static final String[] ERROR_TYPE_PATHS = new String[] {"/json/errors/*/type"};

    @Override
    public void execute(WorkflowContext context) throws SqlException {
        super.initialize(context);
        
        // Get the jobs to cancel
        String jobList = parameters.get("JobList");
        if (PlatformInfo.isEmpty(jobList)) {
            // A missing or empty JobList stops the call before any request is sent.
            throw Exceptions.create(393219, ErrorCategory.SQL, 
                    new String[] {"exception.required_columns", 
                                  "JobList"},
                    "{0} is required for executing {1} stored procedure.",
                    "JobList", "CancelJobs");
        }
        
        String[] jobIds = parseJobIds(jobList);
        final String url = context.getString("baseurl") + "/services/jobs/actions/cancel"; // can be reused for each request
        
        // The batch size depends on the connection: 2 when small batches are used, otherwise 500.
        int limit = MetadataProvider.usesSmallBatches(connection) ? 
                2 : 500;
        
        // With 1001 ids and a limit of 500 the batches are [0,500), [500,1000) and [1000,1001);
        // end is clamped so the last slice never runs past the array.
        for (int start = 0; start < jobIds.length; start += limit) {
            int end = start + limit;
            if (end > jobIds.length)
                end = jobIds.length; // now only a partial batch
            
            cancelBatch(context, url, jobIds, start, end);
        }
    }

    private String[] parseJobIds(String jobList) throws SqlException {
        // A JobList starting with #TEMP, compared with the third argument true, names a temp table
        // instead of literal ids.
        if (PlatformInfo.startsWith(jobList, "#TEMP", true)) {
            DataRow[] tempTable = JobHelper.getTempTableRows(connection, jobList, "JobList"); 
            String[] jobIds = new String[tempTable.length];
            
            for (int i = 0; i < tempTable.length; i++) 
            {
                jobIds[i] = JobHelper.getRequiredValue(tempTable[i], "JobId", "JobList");
            }
            return jobIds;
        }
        String[] jobIds = PlatformInfo.split(jobList, ",");
        for (int i = 0; i < jobIds.length; i++) {
            // Whitespace around each id is trimmed, so "a, b" yields a and b.
            jobIds[i] = jobIds[i].trim();
        }
        return jobIds;
    }

    private void cancelBatch(WorkflowContext context, String url, String[] jobIds, int start, int end) throws SqlException {
        String json = buildJobIdsJson(jobIds, start, end);
        DataRow request = buildRequest(context, url, json);
        
        // Each element under /json/data becomes one result row, and each elementpath added below
        // is followed by the name of the column it fills.
        request.set("repeatelementxpath", "/json/data");
        request.add("elementpath", "/json/data/responseStatus");
        request.add("elementname", "ResponseStatus");
        request.add("elementpath", "/json/data/data/id");
        request.add("elementname", "JobId");
        request.add("elementpath", "/json/data/errors/type");
        request.add("elementname", "ErrorType");
        request.add("elementpath", "/json/data/errors/message");
        request.add("elementname", "ErrorMessage");
        
        for (DataRow jobRow : ProcedureExecutor.runCounted(context, request, 1)) 
        {
            String responseStatus = JobHelper.getStringOrNull(jobRow, "ResponseStatus");
            
            context.setOutput("JobId", 
                    JobHelper.getStringOrNull(jobRow, "JobId"));
            context.setOutput("Success",
                    PlatformInfo.equalsText(responseStatus, "SUCCESS") ? 
                            "true" : "false");
            context.setOutput("ErrorType", 
                    JobHelper.getStringOrNull(jobRow, "ErrorType"));
            context.setOutput("ErrorMessage", 
                    JobHelper.getStringOrNull(jobRow, "ErrorMessage"));
            // The outputs set above make up one row, so they have to be set before addRow is
            // called.
            context.addRow();
        }
    }

    /**
     * Copies the caller's parameters into the request first and only then sets url, method,
     * content type and body.
     */
    private DataRow buildRequest(WorkflowContext context, final String url, String json) throws SqlException {
        DataRow request = context.createRequest();
        
        // transfer all the input params
        PlatformInfo.copyParameters(context.getParameters(), request, false);
        
        // set other options we need but user cannot change
        request.set("url", url);
        request.set("requesttype", "post");
        request.set("contenttype", "application/json");
        request.set("postdata", json);
        
        String[] list = ERROR_MESSAGE_PATHS;
        for (String s : list) 
        {
            request.add("errormessagepath", s);            
        }

        list = ERROR_TYPE_PATHS;
        for (String s : list) 
        {
            request.add("errorcodepath", s);                        
        }

        return request;
    }

    private String buildJobIdsJson(String[] jobIds, int start, int end) throws SqlException {
        JsonBuilder json = new JsonBuilder();
        json.setIndented(false);
        
        // Indexes restart at zero in each batch: with start 500, id 500 goes under /json[0].
        for (int i = start; i < end; i++) { // batch boundary
            // name the root elements with [index]s or there will be name conflicts when
            // more than one job_id is added
            json.put("/json[" + (i - start) + "]/" + 
                    "job_id", jobIds[i], JsonValueType.STRING);
        }
        
        return json.toString();
    }

    @Override
    public String getName() {
        return "";
    }

}
