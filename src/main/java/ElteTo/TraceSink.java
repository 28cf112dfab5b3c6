/*
 * Callback interface of notification methods for return codes, messages, size and copy ranges,
 * flag arrays and raw bytes; sizes are passed as long, counts and codes as int.
 */
package ElteTo;

public interface TraceSink {
	void onStatus(int retCode);

	void onMessage(int retCode, String psVersion);

	void onFlags(int maxRows, int chunkSize, boolean[] finalFlags);

	void onPair(String sTerseString, String sURL);

	void onDetail(int resolved, String sql, String tables);

	void onRange(int resolved, long sizeInBytes, long copiedInBytes, int copied);

	void onData(byte[] data, String sTerseString, String sURL, String sPath,
			boolean[] vaultIds);

	void onText(String message);

	void onEnd(int retCode);

	void onBlob(int retCode, long sizeInBytes, int errorCode,
			byte[] originalContent);
}
