package ElteTo;

/**
 * The catalogue metadata comes from: its tables and their columns.
 */
public interface ConnectionBase {

	TableDefinition[] getTables(String catalog, String schema, String table) throws Exception;

	/**
	 * Takes the same catalog, schema and table names as getTables.
	 */
	ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;
}
