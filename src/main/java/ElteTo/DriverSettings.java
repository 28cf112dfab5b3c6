package ElteTo;

import java.util.EnumMap;
import java.util.Map;

/**
 * The driver's own settings, set once when it loads: values, lists and classes by setting.
 */
public class DriverSettings {

	private final Map<DriverSetting, Object> values = new EnumMap<>(DriverSetting.class);

	public void set(DriverSetting setting, Object value) {
		// Setting again replaces the earlier value. A null value reads the same as an unset one.
		values.put(setting, value);
	}

	public Object getObject(DriverSetting setting) {
		return values.get(setting);
	}

	/** The value as text; a list joined with commas, a class by its name; null when unset. */
	public String get(DriverSetting setting) {
		Object v = values.get(setting);
		if (v instanceof String[]) {
			return String.join(",", (String[]) v);
		}
		// A Class gives its full name. Anything else gives its toString.
		return v instanceof Class ? ((Class<?>) v).getName() : v == null ? null : v.toString();
	}

	/** The list the setting holds; none when unset. */
	public String[] getList(DriverSetting setting) {
		Object v = values.get(setting);
		// A value held as a single String, not an array, gives an empty list, not a list of one.
		return v instanceof String[] ? (String[]) v : new String[0];
	}
}
