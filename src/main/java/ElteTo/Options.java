package ElteTo;

import java.util.Hashtable;

/**
 * The options of an OptionSet as they were when it was taken.
 */
public class Options {

	private final Hashtable<OptionKey, Object> values;

	public Options(OptionSet set) {
		// Copies the entries, so later puts or removes on the set do not show here.
		this.values = new Hashtable<>(set.values);
	}

	/** The flag option value, or false when absent or not a flag. */
	public boolean getFlag(OptionKey key) {
		Object value = values.get(key);
		// A stored non-Boolean value reads as false rather than failing.
		return value instanceof Boolean && (Boolean) value;
	}
}
