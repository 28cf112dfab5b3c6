package ElteTo;

/**
 * A procedure that sends one GET request: buildUrl makes url from baseUrl (the Vault's address)
 * and the parameters; an answer without an error gives the row Success=true.
 */
public abstract class RestRequestProcedure implements ActionCallback {

	protected String url;
	protected String baseUrl;
	protected DataRow parameters;

	public abstract void buildUrl() throws SqlException;

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		this.parameters = context.getParameters();
		this.baseUrl = context.getString("URL");
		// buildUrl sees baseUrl and parameters. The url it leaves is the one the request sends.
		buildUrl();
		VaultResponseHandler handler = new VaultResponseHandler();
		handler.setRawOutput(true);
		DataRow request = context.createRequest();
		request.set("url", url);
		request.set("requesttype", "GET");
		context.executeForResults(handler, request);
		// Reached only when executeForResults returns. A thrown error adds no row.
		context.setOutput("Success", "true");
		context.addRow();
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}
}
