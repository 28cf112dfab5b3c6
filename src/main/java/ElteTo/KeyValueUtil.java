package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Static helpers over flat lists of alternating name and value, such as [n1, v1, n2, v2]. Names
 * match without regard to case.
 */
public final class KeyValueUtil {

	public static final String[] EMPTY_ARRAY = new String[0];

	private KeyValueUtil() {
	}

	/**
	 * Returns the index of the name within the first size entries, or -1.
	 */
	public static int findIndex(List<String> pairs, int size, String name, int length) {
		// Only even indexes are names; i + 1 < size keeps a trailing name with no value from
		// matching.
		for (int i = 0; i + 1 < size; i += 2) {
			String n = pairs.get(i);
			// A name matches when it has exactly length characters equal, ignoring case, to the
			// first length characters of name; null names are skipped.
			if (n != null && n.length() == length && n.regionMatches(true, 0, name, 0, length)) {
				return i;
			}
		}
		return -1;
	}

	public static String find(List<String> pairs, String name) {
		if (pairs == null || name == null) {
			return null;
		}
		int i = findIndex(pairs, pairs.size(), name, name.length());
		// A missing name and a null value both give null.
		return i < 0 ? null : pairs.get(i + 1);
	}

	/**
	 * Returns the names of the list.
	 */
	public static String[] toArray(List<String> pairs) {
		if (pairs == null || pairs.isEmpty()) {
			return EMPTY_ARRAY;
		}
		// With an odd size the last, valueless name is dropped: 5 entries give 2 names.
		String[] names = new String[pairs.size() / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = pairs.get(2 * i);
		}
		return names;
	}

	/**
	 * Returns a new list of the pairs with the entries of the table set over them.
	 */
	public static List<String> toList(List<String> pairs, Hashtable table) {
		// The given list is copied and never changed.
		List<String> result = pairs == null ? new ArrayList<String>() : new ArrayList<String>(pairs);
		for (Object o : table.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			String name = (String) e.getKey();
			// A name already there, in any case, keeps its place and gets the new value; new names
			// are appended in the table's iteration order, which Hashtable does not fix.
			int i = findIndex(result, result.size(), name, name.length());
			if (i < 0) {
				result.add(name);
				result.add((String) e.getValue());
			} else {
				result.set(i + 1, (String) e.getValue());
			}
		}
		return result;
	}
}
