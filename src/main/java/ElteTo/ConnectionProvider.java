package ElteTo;

/**
 * Opens the data connections of a kind of backend: on a host, through a JDBC driver class with a
 * connection string (and a proxy, when one is given).
 */
public interface ConnectionProvider {

	/**
	 * The host is passed apart from the connection string.
	 */
	DataConnection connect(String host, String jdbcDriver, String jdbcConnectionString, String jdbcProxyString) throws Exception;
}
