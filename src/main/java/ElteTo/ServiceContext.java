package ElteTo;

/**
 * One connection to the Vault as the driver's services see it: its settings, its session, its
 * metadata and its log.
 */
public interface ServiceContext extends VaultConnection, SettingsStore, MetadataClient {

	Logger getLogger();

	/** A connection property or session value by name, in any case; null when it has none. */
	String getProperty(String name);

	void setProperty(String name, String value);

	String getSchema();

	String getCatalog();

	/** The precision and scale of the JDBC types. */
	TypeInfo getTypeInfo();

	/** Fails unless the connection allows the kind of access (diskio: local files) for the operation. */
	void checkAccess(String access, String operation) throws SqlException;

	/** A driver setting's whole number, else the value given. */
	int getInt(DriverSetting setting, int defaultValue);

	/** The values the connection keeps between operations. */
	MetadataCache getCache();

	/** Runs an operation of the driver (SYSTABLES, SYSTABLECOLUMNS ...) with these inputs and gives its rows. */
	java.util.List<DataRow> run(String operation, DataRow inputs) throws SqlException;

	/** The rows the connection's open results hold. */
	PageRegistry getPageRegistry();

	/** The parameters and result columns defined for a stored procedure. */
	ProcedureMetadata getProcedureParameters(String catalog, String schema, String procedure) throws SqlException;

	/** The result columns defined for a stored procedure; a first column with WildcardOutput says they come from its rows. */
	ColumnInfo[] getProcedures(String catalog, String schema, String procedure) throws SqlException;

	/** Whether each column of a result holds one value, so that no numbered columns are made for several. */
	boolean isFlatMode();

	/**
	 * This reads a connection property by name, whereas getBooleanSetting reads a driver setting.
	 */
	default boolean getBooleanProperty(String name, boolean defaultValue) {
		return PlatformInfo.toBoolean(getProperty(name), defaultValue);
	}

	default boolean getBooleanSetting(DriverSetting setting, boolean defaultValue) {
		return getBoolean(setting, defaultValue);
	}

	default boolean isEnabled(DriverSetting setting) {
		// A setting that is not set counts as disabled.
		return getBoolean(setting, false);
	}

	default String getDefaultCatalog() {
		// The defaults are the connection's current catalog and schema, and nothing else is
		// consulted.
		return getCatalog();
	}

	default String getDefaultSchema() {
		return getSchema();
	}
}
