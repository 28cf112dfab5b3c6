package ElteTo;

/**
 * The result of a query: its source and the cursor over its rows.
 */
public abstract class QueryResult implements Cloneable {

	private final QuerySource source;
	/**
	 * Null until setCursor is called.
	 */
	private StreamCursor cursor;

	protected QueryResult(QuerySource source) {
		this.source = source;
	}

	public QuerySource getSource() {
		return source;
	}

	public StreamCursor getCursor() {
		return cursor;
	}

	public void setCursor(StreamCursor cursor) {
		this.cursor = cursor;
	}

	/** A result of the same source. */
	public abstract QueryResult copy();
}
