package ElteTo;

/**
 * Whether a column of a table is indexed, and whether its values are unique.
 */
public class IndexInfo {

	private final String columnName;
	private final boolean indexed;
	private final boolean unique;

	/**
	 * The flags are kept as given; nothing here ties unique to indexed.
	 */
	public IndexInfo(String columnName, boolean indexed, boolean unique) {
		this.columnName = columnName;
		this.indexed = indexed;
		this.unique = unique;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public boolean isUnique() {
		return unique;
	}
}
