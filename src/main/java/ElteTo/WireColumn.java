package ElteTo;

/**
 * A column of a MySQL result set as the column definition packet gives it: the database, the table
 * (its alias) and original table, the name (its alias) and original name, the character set,
 * flags, type, display length and decimals.
 */
public class WireColumn {

	private final String database;
	/**
	 * table and name are the aliases of the query; originalTable and originalName are the names in
	 * the schema, and they can differ.
	 */
	private final String table;
	private final String originalTable;
	private final String name;
	private final String originalName;
	private final int charset;
	private final int flags;
	private final int type;
	private final int length;
	private final int decimals;

	/**
	 * Every value is kept as given; none is checked or converted.
	 */
	public WireColumn(String database, String table, String originalTable, String name, String originalName, int charset, int flags, int type,
			int length, int decimals) {
		this.database = database;
		this.table = table;
		this.originalTable = originalTable;
		this.name = name;
		this.originalName = originalName;
		this.charset = charset;
		this.flags = flags;
		this.type = type;
		this.length = length;
		this.decimals = decimals;
	}

	public String getDatabase() {
		return database;
	}

	public String getTable() {
		return table;
	}

	public String getOriginalTable() {
		return originalTable;
	}

	public String getName() {
		return name;
	}

	public String getOriginalName() {
		return originalName;
	}

	public int getCharset() {
		return charset;
	}

	public int getFlags() {
		return flags;
	}

	public int getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public int getDecimals() {
		return decimals;
	}
}
