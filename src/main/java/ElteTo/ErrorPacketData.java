package ElteTo;

/**
 * What an error packet tells: the MySQL error code, the SQL state and the message.
 */
public class ErrorPacketData {

	private final int errorCode;
	private final String sqlState;
	private final String message;

	/**
	 * All three values are kept as given; null is neither checked nor replaced.
	 */
	public ErrorPacketData(int errorCode, String sqlState, String message) {
		this.errorCode = errorCode;
		this.sqlState = sqlState;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getSqlState() {
		return sqlState;
	}

	public String getMessage() {
		return message;
	}
}
