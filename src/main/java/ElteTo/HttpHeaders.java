package ElteTo;

import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP headers by name, whatever its case.
 */
class HttpHeaders {

	/**
	 * Names ignore case, so "content-type" and "Content-Type" are one entry. Setting it again
	 * replaces the value but keeps the first spelling of the name.
	 */
	private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** The value of the header, or null. */
	public String get(String name) {
		return values.get(name);
	}

	public void set(String name, String value) {
		values.put(name, value);
	}

	/** Every header, by name. */
	public Map<String, String> entries() {
		// This is the live map, not a copy.
		return values;
	}
}
