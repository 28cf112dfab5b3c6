package ElteTo;

/**
 * UPDATE (and, through DeleteOperation, DELETE) of Vault records: the statement becomes one bulk
 * request (BulkRequestFactory) whose results are put out a row each, with the record's Id, its
 * Status and its Error.
 */
public class UpdateHandler implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		SqlStatement statement = ((ParsedQuery) context.getAttribute("query")).getStatement();
		BulkRequestFactory.BulkRequest bulk = BulkRequestFactory.create(context.getConnection(), statement);
		OpSettings request = new OpSettings();
		request.setUrl(context.getString("URL") + bulk.getUrlPath());
		request.setMethod(bulk.getMethod());
		request.setContentType(bulk.getContentType());
		request.setHeader("Accept", "application/json");
		request.setStream(bulk.getBody());
		// Results are read under /json/data when the bulk request's root is under /data, and under
		// /json otherwise.
		request.addRootPath(bulk.getRootPath().startsWith("/data") ? "/json/data" : "/json");
		for (String path : VaultConstants.jsonErrorMessagePaths) {
			request.addErrorMessagePath(path);
		}
		context.setAttribute("OpSettings", request);
		try {
			for (DataRow result : context.executeForResults(new VaultResponseHandler(), new DataRow())) {
				// Only the first key column is reported as the Id.
				String key = bulk.getKeyColumns()[0];
				// The key is looked for under data. first and then at the top level; the error
				// likewise falls back from errors.message to errors.
				context.setOutput("Id", PlatformInfo.coalesce(result.get("data." + key), result.get(key)));
				context.setOutput("Status", result.get("responseStatus"));
				context.setOutput("Error", PlatformInfo.coalesce(result.get("errors.message"), result.get("errors")));
				context.addRow();
			}
		} finally {
			// Cleared even when the request fails, so later operations on the context do not pick
			// up this request.
			context.setAttribute("OpSettings", null);
		}
	}

	@Override
	public String getName() {
		return "UPDATE";
	}
}
