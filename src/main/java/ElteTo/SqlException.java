package ElteTo;

import java.sql.SQLException;

/**
 * The driver's SQL-side exception: a code or state, and the message.
 */
public class SqlException extends SQLException {

	public SqlException(String code, String message) {
		super(message, code);
	}

	public SqlException(String state, String message, int code) {
		super(message, state, code);
	}
}
