package ElteTo;

/**
 * Creates the service context of a connection string: its Name=Value; properties, checked against
 * the connection-property table, as the connection's settings and log.
 */
public final class ServiceFactory {

	private static final ServiceFactory INSTANCE = new ServiceFactory();

	private ServiceFactory() {
	}

	public static ServiceFactory getInstance() {
		return INSTANCE;
	}

	/** The service context of the named service for the connection string (jdbc:vault:Name=Value;...). */
	public Object create(String serviceName, String connectionString) throws SqlException {
		// The prefix test is case-sensitive, and a null connection string throws
		// NullPointerException.
		if (!connectionString.startsWith(VaultDriver.PREFIX)) {
			// The password is matched in any case up to the next ';' and masked, e.g.
			// "Password=abc;Server=x" shows as "Password=***;Server=x".
			throw Exceptions.create(393220, ErrorCategory.SQL, "{0} has no service for the connection string {1}.", serviceName, connectionString.replaceFirst("(?i)password=[^;]*", "Password=***"));
		}
		// The service name selects nothing: every accepted string gives a VaultServiceContext.
		return new VaultServiceContext(VaultDriver.properties(connectionString, null));
	}
}
