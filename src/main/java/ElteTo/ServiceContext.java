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

	/** Signs in again after the session ended; false when it cannot. */
	boolean signIn();
}
