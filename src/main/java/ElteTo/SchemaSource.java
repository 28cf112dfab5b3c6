package ElteTo;

/**
 * A catalogue of tables, views, columns, keys and routines.
 */
public interface SchemaSource extends ConnectionBase {

	/**
	 * This adds views, keys and routines to the tables and columns of ConnectionBase.
	 */
	TableDefinition[] getViews(String catalog, String schema, String table) throws Exception;

	KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception;

	RoutineInfo[] getRoutines(String catalog, String routine) throws Exception;
}
