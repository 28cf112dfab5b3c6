/*
 * Reads version rows from the DocumentList temporary table and posts them in JSON batches to the
 * file-extract action. It then polls each submitted job until it is done, and afterwards fetches
 * every job's results. One deadline, taken from ExportTimeout, covers both submission and polling.
 * A job whose submission returns an empty id is neither polled nor fetched.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * ExportDocumentVersions: exports the document versions a temporary table lists (DocumentList,
 * with Id, MajorVersionNumber and MinorVersionNumber) through file extract jobs of up to 500
 * versions each, waits for each job and puts out its results.
 */
public class ExportDocumentVersionsProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		DataRow[] versions = JobHelper.getTempTableRows(connection, require("DocumentList", getName()), "DocumentList");
		int pollInterval = JobHelper.getClampedInt(parameters, "PollInterval", 15, 10);
		int timeout = JobHelper.getIntOrDefault(parameters, "ExportTimeout", 3600);
		long deadline = JobHelper.deadlineFromSeconds(timeout);
		String baseUrl = context.getString("baseurl");
		String url = baseUrl + "/objects/documents/versions/batch/actions/fileextract" + JobHelper.buildQueryString(parameters, true);
		// With batches of 500, 1201 versions are sent in three requests starting at 0, 500 and
		// 1000; the last holds 201.
		int batchSize = MetadataProvider.usesSmallBatches(connection) ? 2 : 500;
		List<String> jobs = new ArrayList<>();
		for (int start = 0; start < versions.length; start += batchSize) {
			// The deadline is checked before each request, so an over-long export stops before
			// sending its next batch.
			JobHelper.checkTimeout(deadline, getName(), timeout);
			JsonBuilder json = new JsonBuilder();
			json.setIndented(false);
			// Each batch's JSON array starts at index zero, so row i becomes element i - start.
			for (int i = start; i < Math.min(versions.length, start + batchSize); i++) {
				json.put("/json[" + (i - start) + "]/id", JobHelper.getRequiredValue(versions[i], "Id", "DocumentList"), JsonValueType.STRING);
				json.put("/json[" + (i - start) + "]/major_version_number__v", JobHelper.getRequiredValue(versions[i], "MajorVersionNumber", "DocumentList"), JsonValueType.STRING);
				json.put("/json[" + (i - start) + "]/minor_version_number__v", JobHelper.getRequiredValue(versions[i], "MinorVersionNumber", "DocumentList"), JsonValueType.STRING);
			}
			String job = JobHelper.submitBatch(context, url, json.toString());
			if (!PlatformInfo.isEmpty(job)) {
				jobs.add(job);
			}
		}
		// Every job is polled to completion before any results are fetched.
		for (String job : jobs) {
			JobHelper.pollJobUntilDone(context, baseUrl, job, pollInterval, deadline, getName(), timeout, this);
		}
		for (String job : jobs) {
			JobHelper.fetchResults(context, baseUrl + "/objects/documents/versions/batch/actions/fileextract/" + job + "/results", job);
		}
	}

	@Override
	public String getName() {
		return "ExportDocumentVersions";
	}
}
