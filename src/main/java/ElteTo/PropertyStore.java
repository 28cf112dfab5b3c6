/*
 * Text key/value store with calls to read all entries or keys, look up one key, test for a key,
 * fall back to a default, and refresh.
 */
package ElteTo;

import java.util.Hashtable;
import java.util.List;

public interface PropertyStore {
	Hashtable<String, String> getAllEntries() throws Exception;
	List<String> getKeys() throws Exception;
	String getDefaultKey();
	String lookup(String key, boolean update) throws Exception;

	boolean containsKey(String key);
	String getOrDefault(String key, String def);
	void refresh();
}
