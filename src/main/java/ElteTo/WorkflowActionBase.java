package ElteTo;

/**
 * The base of the driver's operations: initialize gives it the context, a row of its own with a
 * copy of the inputs (the connection's properties behind them) as parameters (also named params,
 * arguments, inputs and properties),
 * the connection, the request settings it sends (request and opSettings are the same), the
 * handler that sends them (client), and what a write statement gives (query, metadata, state);
 * results is where its output rows go.
 */
public abstract class WorkflowActionBase {

	protected WorkflowContext context;
	protected WorkflowContext results;
	protected DataRow parameters;
	protected ServiceContext connection;
	protected OpSettings opSettings;
	protected OpSettings request;
	protected RestOperationHandler client;
	/** The columns of the table a write statement writes; null for any other operation. */
	protected ResultSetMetadata metadata;
	/** The statement run, from the context's query attribute; null for none. */
	protected ParsedQuery query;
	protected String table;
	protected TableDefinition tableInfo;
	/** The Vault's address. */
	protected String baseUrl;
	/** The same row as parameters. */
	protected DataRow properties;
	protected DataRow inputs;
	protected DataRow params;
	protected DataRow arguments;
	protected StatementState state;
	/** The request row of send. */
	protected DataRow response;
	protected String tableName;
	protected String url;
	protected String path;
	protected String httpMethod;

	public void initialize(WorkflowContext context) throws SqlException {
		this.context = context;
		// The same context: output rows go to the context the operation was given.
		this.results = context;
		DataRow given = context.getParameters();
		// A copy with the given row's defaults behind it, so setting a parameter leaves the
		// context's row unchanged. With a null row there are no defaults and no entries.
		this.parameters = new DataRow(given == null ? null : given.getDefaults());
		for (String name : given == null ? java.util.List.<String>of() : given.names()) {
			parameters.set(name, given.getObject(name));
		}
		this.connection = context.getConnection();
		this.opSettings = new OpSettings();
		// One object: a setting made through request shows through opSettings.
		this.request = opSettings;
		this.client = new VaultResponseHandler();
		// All four names refer to the same row as parameters.
		this.properties = parameters;
		this.inputs = parameters;
		this.params = parameters;
		this.arguments = parameters;
		// The URL property (scheme, no trailing slash), not baseurl with its /api/v part.
		this.baseUrl = context.getString("URL");
		// The cast needs the attribute to be a ParsedQuery or null.
		this.query = (ParsedQuery) context.getAttribute("query");
		this.state = new StatementState();
		this.response = context.createRequest();
		// Metadata is loaded only for an INSERT, UPDATE or DELETE that has rows; it stays null for
		// every other statement.
		if (query != null && query.getStatement() != null && query.getStatement().getRows() != null
				&& java.util.EnumSet.of(StatementType.INSERT, StatementType.UPDATE, StatementType.DELETE).contains(query.getType())) {
			this.metadata = MetadataProvider.getMetadata(connection, query.getTableName());
		}
	}

	/**
	 * Sends the request with its settings; each field of the answer (a row with its name) that is
	 * no column of the metadata goes to the callback.
	 */
	protected void loadCustomFields(RestOperationHandler client, ResultSetMetadata metadata, WorkflowAction callback, OpSettings request) throws SqlException {
		send(client, context.createRequest(), row -> {
			// With no metadata every row goes to the callback; a row is matched by its "name"
			// field.
			if (metadata == null || metadata.getColumn(row.get("name")) == null) {
				callback.processRow(row);
			}
		}, request);
	}

	/** Sends the request row with the request settings; each row of the answer goes to the callback as the output row being built. */
	protected void send(RestOperationHandler handler, DataRow row, WorkflowAction callback, OpSettings request) throws SqlException {
		new QueryRunner(context, handler, row, callback, request).run();
	}

	/** The input of the name, which the procedure needs. */
	protected String require(String name, String procedure) throws SqlException {
		String value = parameters.get(name);
		// Null and empty both count as missing; the error names the input and the procedure.
		if (PlatformInfo.isEmpty(value)) {
			throw Exceptions.create(393219, ErrorCategory.SQL, new String[] {"exception.required_columns", name},
					"{0} is required for executing {1} stored procedure.", name, procedure);
		}
		return value;
	}

	/** Sends a request (method GET, POST ...) to the path under baseurl; each element at rowPath of the answer is put out as a row. */
	protected void listRows(String method, String path, String body, String rowPath) throws SqlException {
		DataRow request = JobHelper.createRequest(context, context.getString("baseurl") + path, method,
				body == null ? null : "application/x-www-form-urlencoded", body);
		request.set("repeatelementxpath", rowPath);
		// Rows go to the context, which is where the results go.
		context.execute(new VaultResponseHandler(), request);
	}
}
