package ElteTo;

/**
 * Receives the events, data and records of a message session.
 */
public interface CallbackTarget {

	void onEvent(int category, String message);

	void onData(byte[] data);

	/**
	 * Each record's error number comes with it rather than as a separate event.
	 */
	void onRecord(int recordType, String domain, int timeToLive, String first, String second, String reserved, int errorNumber);
}
