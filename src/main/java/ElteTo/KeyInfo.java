package ElteTo;

/**
 * A key column of a table.
 */
public class KeyInfo {

	private final String table;
	private final String column;

	public KeyInfo(String table, String column) {
		this.table = table;
		this.column = column;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}
}
