package ElteTo;

/**
 * The columns of a result set.
 */
public class ResultSetMetadata {

	private final ColumnInfo[] columns;

	public ResultSetMetadata(ColumnInfo[] columns) {
		this.columns = columns;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	/** The column at the index. */
	public ColumnInfo getField(int index) {
		// Zero-based. An index out of range throws.
		return columns[index];
	}

	public boolean isEmpty() {
		return columns == null || columns.length == 0;
	}

	/** The column of the name, in any case; null when there is none. */
	public ColumnInfo getColumn(String name) {
		// A null name gives null without searching.
		return name == null ? null : find(name, false);
	}

	/** The java.sql.Types code of the column of the name, in any case. */
	public int getColumnType(String name) {
		// The name must exist. A missing column makes getColumn null, and this throws.
		return getColumn(name).getDataType();
	}

	/** The column of the name; null when there is none. */
	ColumnInfo find(String name, boolean caseSensitive) {
		// Null columns are searched as none. With duplicate names, the first match wins.
		for (ColumnInfo c : columns == null ? new ColumnInfo[0] : columns) {
			if (caseSensitive ? name.equals(c.getColumnName()) : name.equalsIgnoreCase(c.getColumnName())) {
				return c;
			}
		}
		return null;
	}
}
