package ElteTo;

/**
 * The base of the driver's operations: initialize gives it the context, its inputs as parameters,
 * the connection, and the request it sends (request and opSettings are the same settings), sent
 * by client with metadata as its row; results is where its output rows go.
 */
public abstract class WorkflowActionBase {

	protected WorkflowContext context;
	protected WorkflowContext results;
	protected DataRow parameters;
	protected ServiceContext connection;
	protected OpSettings opSettings;
	protected OpSettings request;
	protected RestOperationHandler client;
	protected DataRow metadata;
	protected String tableName;
	protected String url;
	protected String path;
	protected String httpMethod;

	public void initialize(WorkflowContext context) throws SqlException {
		this.context = context;
		this.results = context;
		this.parameters = context.getParameters();
		this.connection = context.getConnection();
		this.opSettings = new OpSettings();
		this.request = opSettings;
		this.client = new VaultResponseHandler();
		this.metadata = context.createRequest();
	}

	/** Sends the request with its settings; each row of the answer goes to the callback. */
	protected void loadCustomFields(RestOperationHandler client, DataRow metadata, WorkflowAction callback, OpSettings request) throws SqlException {
		context.setAttribute("OpSettings", request);
		context.execute(client, metadata, callback);
	}
}
