package ElteTo;

import java.util.Hashtable;

/**
 * Stores configuration options.
 */
public class OptionSet
{
	Hashtable<OptionKey, Object> values
		= new Hashtable<OptionKey, Object>();

	/**
	 * Stores the supplied configuration option when not already set.
	 *
	 * @param key Option identifier.
	 * @param value Option value.
	 * @return The chaining option store.
	 */
	public OptionSet with(OptionKey key, Object value)
	{
		// First value wins: a later with() for the same key is ignored, not overwritten.
		putIfAbsent(key, value);
		return this;
	}

	/**
	 * Returns the flag option value or false when absent/invalid.
	 *
	 * @param key Option identifier.
	 * @return The flag value.
	 */
	public boolean getFlag(OptionKey key)
	{
		return getFlag(key, false);
	}

	/**
	 * Returns the flag option value or a default when absent/invalid.
	 *
	 * @param key Option identifier.
	 * @param missing The fallback value.
	 * @return The flag value.
	 */
	public boolean getFlag(OptionKey key, boolean missing)
	{
		// A value that is not a Boolean, including null, yields the fallback.
		Object value = lookup(key);
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		return missing;
	}

	/**
	 * Creates options from this option store.
	 *
	 * @return The new instance.
	 */
	public Options snapshot()
	{
		return new Options(this);
	}

	// Stores the supplied value when the key is absent
	private void putIfAbsent(OptionKey key, Object value)
	{
		if (!values.containsKey(key)) {
			values.put(key, value);
		}
	}

	// Finds the option value for the supplied key
	private Object lookup(OptionKey key)
	{
		return values.get(key);
	}
}
