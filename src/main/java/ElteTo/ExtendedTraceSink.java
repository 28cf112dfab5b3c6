/*
 * Callback interface whose notification methods take numeric codes, message or SQL text, boolean
 * flag arrays and raw bytes. Implementers decide how each notification is recorded, and the
 * interface fixes no order in which they are called.
 */
package ElteTo;

public interface ExtendedTraceSink {

	void onNote(int retCode, String message);

	void onEntry(String localVersion, int retCode, String message);

	void onAlert(int retCode, String message);

	void onLevel(int httpRetCode);

	void onWarning(int errorCode, String errorMessage);

	void onNamedNote(String wocVersion, String sqlStatus);

	void onDetailed(int errorCode, String errorMessage, String exception);

	void onNamedFlags(String sql, boolean[] tableNames);

	void onRecord(String sql, String piParamMetaData,
			String returnType, String procedureType, String query,
			boolean batch);

	void onBytes(byte[] inputStream, String wocVersion, String sqlStatus,
			String bn, boolean[] sql);

	void onText(String message);

	void onCode(int statusCode);

	void onEvent(String sql, int errorCode, String message);

	/**
	 * offset is a long, while length is an int, so a single callback reports at most
	 * Integer.MAX_VALUE bytes.
	 */
	void onBlob(int status, long offset, int length, byte[] data);
}
