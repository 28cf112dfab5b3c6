package ElteTo;

/**
 * The record events that every record writer takes.
 */
public interface BaseRecordWriter {

	void beginRecord(String key);

	/**
	 * selected is an array, so a writer can set its elements.
	 */
	void addBinaryRecord(byte[] data, String name, String type, String encoding, boolean[] selected);
}
