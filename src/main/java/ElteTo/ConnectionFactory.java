package ElteTo;

/**
 * Opens a data connection for a user on an endpoint and catalog.
 */
public interface ConnectionFactory {

	/**
	 * The catalog is chosen when the connection is opened, along with the credentials.
	 */
	DataConnection open(String endpoint, String username, String password, String catalog) throws Exception;
}
