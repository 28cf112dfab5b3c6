package ElteTo;

/**
 * A cursor that reads rows one after another: the values of the current row, by column index and
 * as a JDBC type asks.
 */
public interface StreamCursor {

	/** Whether moveTo can go to any row. */
	boolean isScrollable() throws Exception;

	/** Moves to the next row; false past the last. */
	boolean next() throws Exception;

	/**
	 * Goes to the row at the index; isScrollable says whether any row can be reached this way.
	 */
	boolean moveTo(int index) throws Exception;

	void close() throws Exception;

	ColumnInfo[] getColumns() throws Exception;

	/**
	 * The current row's value at the column index, as the cursor holds it.
	 */
	Object getValue(int index) throws Exception;

	/** The value as the JDBC type asks; -99 asks for it as it is. */
	Object getValue(int index, int jdbcType) throws Exception;

	int getColumnCount();

	/** The current row's index from 0; -1 before the first. */
	int getRow() throws Exception;

	void setCallback(Callback callback);
}
