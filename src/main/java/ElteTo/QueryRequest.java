package ElteTo;

/**
 * A request to run a query, and how many rows it asks for.
 */
public class QueryRequest {

	private final ParsedQuery query;
	private final int rowCount;
	/**
	 * A LinkedHashMap, so parameters keep the order they were put in; callers change this map
	 * directly.
	 */
	private final java.util.Map<String, Object> parameters = new java.util.LinkedHashMap<>();

	public QueryRequest(ParsedQuery query, int rowCount) {
		this.query = query;
		this.rowCount = rowCount;
	}

	public ParsedQuery getQuery() {
		return query;
	}

	/** Values the request is run with, by name. */
	public java.util.Map<String, Object> getParameters() {
		return parameters;
	}

	/** The statement the request runs. */
	public ParsedQuery getCommand() {
		return query;
	}

	public int getRowCount() {
		return rowCount;
	}

	/** The statement, root of the tree of its query blocks. */
	public SqlStatement getRoot() {
		return query.getStatement();
	}
}
