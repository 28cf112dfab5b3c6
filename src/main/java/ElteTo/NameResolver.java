package ElteTo;

/**
 * Resolves names.
 */
public interface NameResolver {

	/**
	 * Looks up the given host.
	 * @param host the host name
	 * @return the lookup result
	 */
	public String lookup(String host);

	/**
	 * Returns the known names.
	 * @return the known names
	 */
	public String[] names();

}
