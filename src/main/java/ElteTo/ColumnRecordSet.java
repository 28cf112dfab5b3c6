package ElteTo;

/**
 * Rows whose values can be read by column name as well as by index.
 */
public interface ColumnRecordSet {

	ColumnInfo[] getColumns();

	/** The value of the named column, or of the column at the index when no column has the name. */
	Object getObject(String columnName, int columnIndex) throws Exception;

	/**
	 * Reads by position only; no name is looked up.
	 */
	Object getObject(int columnIndex) throws Exception;
}
