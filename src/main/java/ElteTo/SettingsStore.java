package ElteTo;

/**
 * Where the driver's settings are read: by connection property name or by driver setting.
 */
public interface SettingsStore {

	/** The property's value; null when it is not set. */
	String getString(String name);

	/**
	 * A setting lookup takes a default, whereas the lookup by name gives null.
	 */
	String getString(DriverSetting setting, String defaultValue);

	boolean getBoolean(String name, boolean defaultValue);

	boolean getBoolean(DriverSetting setting, boolean defaultValue);

	/** The setting's value as it is kept, such as a class. */
	Object getSetting(DriverSetting setting);
}
