/*
 * Creates one InformationSchemaConnection on the first open call and returns that same connection
 * on later calls; the endpoint, username, password and catalog arguments are not used.
 */
package ElteTo;

final class LazySessionProvider implements ConnectionFactory {
	private final ConnectionBase settings;
	private final TraceLog client;
	private InformationSchemaConnection session;

	public LazySessionProvider(ConnectionBase settings, TraceLog client) {
		this.settings = settings;
		this.client = client;
	}

	@Override
	public DataConnection open(String endpoint, String username, String password, String catalog) throws Exception {
		if (session != null) {
			return session;
		}

		InformationSchemaConnection connection = new InformationSchemaConnection(settings, new ProviderRegistry(), null, client);
		session = connection;
		return connection;
	}
}
