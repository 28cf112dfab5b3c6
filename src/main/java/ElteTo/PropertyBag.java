package ElteTo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Named text values, a name possibly more than once: the map holds each lower-cased name's
 * values, the list the names in the order they first came.
 */
public class PropertyBag {

	private Map<String, List<String>> map = new java.util.HashMap<>();
	private List<String> list = new java.util.Vector<>();

	/** The first value of the name, in any case; null when it has none. */
	public String get(String name) {
		// count is checked first because map.get gives null for a name never put.
		return count(name) == 0 ? null : map.get(name.toLowerCase()).get(0);
	}

	/** The value at the index among the name's values. */
	public String getAt(String name, int index) {
		// There is no null check here: an unknown name or an index past the name's values throws.
		return map.get(name.toLowerCase()).get(index);
	}

	public int count(String name) {
		List<String> values = map.get(name.toLowerCase());
		return values == null ? 0 : values.size();
	}

	/** Sets the name's only value. */
	public void setProperty(String name, String value) {
		// Removing the key first drops the earlier values before the new one goes in.
		map.remove(name.toLowerCase());
		put(name, value);
	}

	/** Adds a value to the name's values. */
	public void put(String name, String value) {
		String key = name.toLowerCase();
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<>());
			// The list keeps the spelling first written, and findKeys gives that spelling back.
			list.add(name);
		}
		map.get(key).add(value);
	}

	/** The names that match the pattern: a name, or a prefix ending in '*'. */
	public String[] findKeys(String pattern) {
		List<String> found = new ArrayList<>();
		for (String name : list) {
			boolean prefix = pattern.endsWith("*");
			String p = prefix ? pattern.substring(0, pattern.length() - 1) : pattern;
			// The prefix test lower-cases both sides, so "Auth*" finds "auth.user".
			if (prefix ? name.toLowerCase().startsWith(p.toLowerCase()) : name.equalsIgnoreCase(p)) {
				found.add(name);
			}
		}
		return found.toArray(new String[0]);
	}

	public boolean hasEntries() {
		return !list.isEmpty();
	}

	/** The map of values by lower-cased name to keep from now on. */
	@SuppressWarnings("unchecked")
	public void setMap(Map map) {
		// The map must be keyed by lower-cased names, or get, count and put miss its entries.
		this.map = map;
	}

	/** The list of names to keep from now on. */
	@SuppressWarnings("unchecked")
	public void setList(List list) {
		// hasEntries and findKeys read only this list; it is not checked against the map.
		this.list = list;
	}
}
