package ElteTo;

/**
 * Who the connection properties are checked for: the rules read its other properties.
 */
public interface Validator {

	/**
	 * The value of another property, for rules whose result depends on it.
	 */
	String getProperty(String name);
}
