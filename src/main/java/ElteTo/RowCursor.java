package ElteTo;

/*
 *  A cursor over rows of objects.
 */
public interface RowCursor
{
	/**
	 * Determines if the cursor is open.
	 * @return  true if the cursor is open, else false
	 * is returned.
	 */
	public boolean isOpen() throws Exception;
	
	/**
	 * Determines if the cursor has reached the end of the result
	 * set that it manages.
	 * @return true if the cursor has no more records, else 
	 * will return false.
	 */
	public boolean isEof() throws Exception; // end of cursor
	
	/**
	 * Moves the cursor to a row.
	 * 
	 * @param idx The index of the row to select.
	 * @return  true if the row is available, else false
	 * is returned.
	 */
	public boolean moveTo(int idx) throws Exception;
	
	/**
	 * Resets cursor to beginning.
	 */
	public void reset() throws Exception;
	
	/**
	 * Get the columns of the current cursor.
	 * @return  The columns.
	 */
	public ColumnInfo[]  getColumns() throws Exception;
	
	/**
	 * Gets the value of a column by being given a column
	 * index.
	 * @return The value of a column in the current cursor.
	 */
	public Object getObject(int idx) throws Exception;
	
	/**
	 * Gets an object at a specific row and column.
	 * @return An object or <b>null</b>.
	 */
	public Object getValueAt(int row,int col) throws Exception;
	
	/**
	 * Returns the number of rows.
	 * @return The number of objects in the cursor.
	 */
	public int getRowCount();
	
	/**
	 * Returns the number of columns.
	 * @return The number of columns in the current row.
	 */
	public int getColumnCount() throws Exception;
	
	/**
	 * Adds a listener to this cursor.
	 * @param cb The callback to add.
	 */
	public void addListener(Callback cb);
}
