package ElteTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The keys of a map in an order that can be sorted and read by position.
 */
public class IndexedMap {

	private final List<Object> keys;

	public IndexedMap(Map<?, ?> map) {
		// A copy of the key set: later changes to the map do not show here, and until sort the
		// order is the map's.
		keys = new ArrayList<>(map.keySet());
	}

	/** Puts the keys in their natural order (names alphabetically). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void sort() {
		// Keys that are not mutually comparable, such as a String beside an Integer, throw
		// ClassCastException; a null key throws NullPointerException.
		Collections.sort((List) keys);
	}

	public int size() {
		return keys.size();
	}

	public Object keyAt(int index) {
		return keys.get(index);
	}
}
