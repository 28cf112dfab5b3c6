package ElteTo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of data read from or sent to the service: values by name, in the order they were set.
 */
public class DataRow {

	private final Map<String, Object> values = new LinkedHashMap<>();

	/** Sets the value of the name, in place of any before. */
	public void set(String name, Object value) {
		values.put(name, value);
	}

	/** The names that have values, in the order they were set. */
	public Iterable<String> names() {
		return values.keySet();
	}

	/** The value of the name; null when it has none. */
	public Object get(String name) {
		return values.get(name);
	}
}
