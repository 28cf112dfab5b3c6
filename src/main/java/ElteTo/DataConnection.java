package ElteTo;

/**
 * A connection a front end runs its statements on, named by its provider and connection string:
 * queries give a cursor of rows, updates a count of rows, and its catalogue gives tables and
 * columns.
 */
public abstract class DataConnection implements ConnectionBase {

	private final String providerName;
	private final String connectionString;

	protected DataConnection(String providerName, String connectionString) {
		this.providerName = providerName;
		this.connectionString = connectionString;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getConnectionString() {
		return connectionString;
	}

	/**
	 * Opens the connection before any statement runs.
	 */
	public abstract void openConnection() throws Exception;

	/**
	 * Rows are read starting at the offset.
	 */
	public abstract RowCursor executeQuery(QueryRequest request, FetchOptions options, int offset) throws Exception;

	/**
	 * Gives the number of rows written.
	 */
	public abstract int executeUpdate(QueryRequest request, FetchOptions options) throws Exception;

	/** The rows the SQL gives, as it is written; null when it gives none. */
	public abstract RowCursor executeSql(String sql, FetchOptions options) throws Exception;

	/**
	 * The catalogue's tables matching catalog, schema and table.
	 */
	public abstract TableDefinition[] getTables(String catalog, String schema, String table) throws Exception;

	/**
	 * The columns of the table matching catalog, schema and table.
	 */
	public abstract ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
