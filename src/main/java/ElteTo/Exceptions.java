package ElteTo;

/**
 * Builds the driver's exceptions from a category, a message with {0}-style arguments, or a cause.
 */
public final class Exceptions {

	private Exceptions() {
	}

	public static SqlException create(ErrorCategory category, String message, Object... args) {
		return new SqlException(category.name(), PlatformInfo.format(message, args));
	}

	public static SqlException create(ErrorInfo error) {
		return new SqlException(error.getCategory().name(), error.getMessage(), error.getCode());
	}

	/** The exception's code: its SQL state. */
	public static String getCode(SqlException e) {
		return e.getSQLState();
	}

	/** The error, caused by the exception. */
	public static SqlException create(ErrorCategory category, Throwable cause, String message, Object... args) {
		SqlException e = create(category, message, args);
		e.initCause(cause);
		return e;
	}

	/** The error, caused by the exception. */
	public static SqlException wrap(Throwable cause, ErrorInfo error) {
		SqlException e = create(error);
		e.initCause(cause);
		return e;
	}

	/** The exception itself when it is already the driver's, else one that carries it. */
	public static SqlException wrap(Throwable cause, ErrorCategory category) {
		if (cause instanceof SqlException) {
			return (SqlException) cause;
		}
		SqlException e = new SqlException(category.name(), cause.getMessage() == null ? cause.toString() : cause.getMessage());
		e.initCause(cause);
		return e;
	}
}
