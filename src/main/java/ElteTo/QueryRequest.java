package ElteTo;

/**
 * A request to run a query, and how many rows it asks for.
 */
public class QueryRequest {

	private final StatementQuery query;
	private final int rowCount;

	public QueryRequest(StatementQuery query, int rowCount) {
		this.query = query;
		this.rowCount = rowCount;
	}

	public StatementQuery getQuery() {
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
