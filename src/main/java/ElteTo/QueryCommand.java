/*
 * Carries one query request as its own execution context, query model, query and session:
 * getQueryModel, getSession and getQuery each return this object, so every view shares one set of
 * fields. setConnection, which only package code can call, gives the connection an execution
 * reads; the name and operation come from the request's query, and the limit from its root.
 */
package ElteTo;

/**
 * A query to run on a driver connection, and its execution there: the request, how many fetches
 * its session makes, and the settings an execution carries.
 */
public class QueryCommand implements ExecutionContext, QueryModel, QueryModel.Query, ExecutionContext.Session {

	private final QueryRequest request;
	/**
	 * Fixed when the command is made and reported by getFetchCount.
	 */
	private final int fetchCount;
	/**
	 * Null until setConnection runs.
	 */
	private DriverConnection connection;
	private int timeout;
	private TransactionMode transactionMode;
	private IsolationLevel isolation;
	private Logger logger;
	/**
	 * Holds what setProperty is given; a later value for the same name replaces the earlier.
	 */
	private final java.util.Properties properties = new java.util.Properties();

	public QueryCommand(QueryRequest request, int fetchCount) {
		this.request = request;
		this.fetchCount = fetchCount;
	}

	public QueryRequest getRequest() {
		return request;
	}

	void setConnection(DriverConnection connection) {
		this.connection = connection;
	}

	@Override
	public DriverConnection getConnection() {
		return connection;
	}

	@Override
	public String getName() {
		return request.getQuery().getText();
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean isReadOnly() {
		// Read-only whatever the query's operation is.
		return true;
	}

	@Override
	public TransactionMode getTransactionMode() {
		return transactionMode;
	}

	@Override
	public void setTransactionMode(TransactionMode mode) {
		this.transactionMode = mode;
	}

	@Override
	public IsolationLevel getIsolation() {
		return isolation;
	}

	@Override
	public void setIsolation(IsolationLevel isolation) {
		this.isolation = isolation;
	}

	/** The execution ends: a query holds nothing open once its cursor is made. */
	@Override
	public void run() {
	}

	@Override
	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	@Override
	public SecurityContext getSecurity() {
		// No security context goes with the execution.
		return null;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public QueryModel getQueryModel() {
		return this;
	}

	@Override
	public Session getSession() {
		return this;
	}

	@Override
	public Query getQuery() {
		return this;
	}

	@Override
	public StatementType getOperation() {
		return request.getQuery().getType();
	}

	@Override
	public LimitClause getLimit() {
		// Null when the request's root is any node other than a LIMIT clause.
		return request.getRoot() instanceof LimitClause ? (LimitClause) request.getRoot() : null;
	}

	@Override
	public int getFetchCount() {
		return fetchCount;
	}
}
