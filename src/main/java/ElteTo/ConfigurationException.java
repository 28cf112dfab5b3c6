package ElteTo;

/**
 * A setting that is missing or wrong, found before anything is opened.
 */
public class ConfigurationException extends Exception {

	/**
	 * The message is shown as is; no cause is attached.
	 */
	public ConfigurationException(String message) {
		super(message);
	}
}
