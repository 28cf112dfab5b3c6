package ElteTo;

/**
 * The table of a driver's connection properties: 19 entries a property (0 name, 1 label, 2 type,
 * 3 default, 4 allowed values, 5 description, 6 required, ...).
 */
public interface ConnectionPropertySource {

	/**
	 * The array is flat: property k's name is at 19*k and its default at 19*k+3.
	 */
	String[] getConnectionProperties();
}
