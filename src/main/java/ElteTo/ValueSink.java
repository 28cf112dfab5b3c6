/*
 * Declares five void methods that push string, array, byte or int-keyed values into an
 * implementation.
 */
package ElteTo;

public interface ValueSink {
	void putField(String k1, String k2, String type, String v);
	void putString(String k, String v);
	void putArray(String k, String[] args, String type, boolean[] flags);
	void putBytes(String k1, String k2, String type, byte[] data);
	void putInt(int k, String s);
}
