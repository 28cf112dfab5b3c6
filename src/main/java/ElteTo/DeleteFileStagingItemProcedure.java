package ElteTo;

/**
 * DeleteFileStagingItem: deletes the file or folder at Path in file staging (a folder with what
 * it holds when Recursive is true) and puts out the JobId of the deletion.
 */
public class DeleteFileStagingItemProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// The path is encoded before it joins the URL. Recursive is false when not given.
		String url = context.getString("baseurl") + "/services/file_staging/items" + JobHelper.encodePath(require("Path", getName()))
				+ "?recursive=" + PlatformInfo.toBoolean(parameters.get("Recursive"), false);
		DataRow request = JobHelper.createRequest(context, url, "delete", null, null);
		request.set("repeatelementxpath", "/json/data");
		DataRow[] answer = context.executeForResults(new VaultResponseHandler(), request);
		// An answer with no rows leaves JobId null.
		context.setOutput("JobId", answer.length == 0 ? null : JobHelper.getStringOrNull(answer[0], "job_id"));
		// Reached only when the request did not throw.
		context.setOutput("Success", "true");
		context.addRow();
	}

	@Override
	public String getName() {
		return "DeleteFileStagingItem";
	}
}
