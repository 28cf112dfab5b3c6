package ElteTo;

/**
 * Where a query result reads its rows.
 */
public interface QuerySource {

	/**
	 * The cursor over the source's rows.
	 */
	StreamCursor getCursor();

	/** The columns of its rows. */
	ColumnInfo[] getColumns();

	/** The table columns the rows come from. */
	ColumnInfo[] getFields();
}
