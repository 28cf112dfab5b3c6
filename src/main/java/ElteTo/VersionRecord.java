package ElteTo;

/**
 * The columns of a batch to write: the table's columns, and the name each one's values have in
 * the rows read (sourceColumns, at the same place).
 */
public class VersionRecord {

	/**
	 * columns[i] takes its values from the column sourceColumns[i] of the rows read, so both
	 * arrays need the same length.
	 */
	public ColumnInfo[] columns;
	public String[] sourceColumns;

	public VersionRecord(ColumnInfo[] columns, String[] sourceColumns) {
		this.columns = columns;
		this.sourceColumns = sourceColumns;
	}
}
