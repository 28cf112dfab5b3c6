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

	/** The error with its code. */
	public static SqlException create(int code, ErrorCategory category, String message, Object... args) {
		return new SqlException(category.name(), PlatformInfo.format(message, args), code);
	}

	/** The error with its code; the key names the message for translations, which the driver has none of. */
	public static SqlException create(int code, ErrorCategory category, String[] key, String message, Object... args) {
		// The key does not change the result; this is the same as the overload without it.
		return create(code, category, message, args);
	}

	public static SqlException create(int code, String message, Object... args) {
		return create(code, ErrorCategory.CORE, message, args);
	}

	/** The exception itself when it is the driver's, else an SQL error that carries it. */
	public static SqlException wrap(Throwable cause) {
		// A cause that is not already the driver's becomes an error in the SQL category.
		return wrap(cause, ErrorCategory.SQL);
	}

	/** An error to try again after the policy's delay. */
	public static SqlException retryable(ErrorInfo error, RetryPolicy policy, Throwable cause) {
		return wrap(cause, error).setRetryPolicy(policy);
	}

	/** An error of a Vault session that is no longer valid. */
	public static SqlException sessionError(ErrorInfo error, Throwable cause) {
		return wrap(cause, error).setSessionError(true);
	}

	/** An error in what a request asked for. */
	public static SqlException requestError(ErrorInfo error, Throwable cause) {
		// Same as wrap(cause, error); unlike the two methods above, it sets no flag.
		return wrap(cause, error);
	}

	public static SqlException create(ErrorInfo error) {
		// Category name, message and code come straight from the ErrorInfo; no cause is attached.
		return new SqlException(error.getCategory().name(), error.getMessage(), error.getCode());
	}

	/** The error itself when it is not fatal, so that work can go on after it; else null. */
	public static SqlException findRecoverable(SqlException e) {
		return e.isFatal() ? null : e;
	}

	/** The exception's code: its SQL state. */
	public static String getCode(SqlException e) {
		return e.getSQLState();
	}

	/** The error, caused by the exception. */
	public static SqlException create(ErrorCategory category, Throwable cause, String message, Object... args) {
		// The cause is attached after creation because create takes none.
		SqlException e = create(category, message, args);
		e.initCause(cause);
		return e;
	}

	/** The error, caused by the exception. */
	public static SqlException wrap(Throwable cause, ErrorInfo error) {
		// An empty message borrows the cause's message and keeps the category and code. With a
		// null cause the error is used as it is.
		SqlException e = create(error.getMessage().isEmpty() && cause != null ? new ErrorInfo(error.getCategory(), error.getCode(), cause.getMessage()) : error);
		e.initCause(cause);
		return e;
	}

	public static SqlException wrap(ErrorInfo error) {
		return create(error);
	}

	/** The error, its message followed by the cause's, carrying the cause. */
	public static SqlException wrapDetailed(Throwable cause, ErrorInfo error) {
		// The cause's message follows a space: "Upload failed" and "timeout" give "Upload failed
		// timeout". A cause without a message appends "null".
		return wrap(cause, new ErrorInfo(error.getCategory(), error.getCode(), error.getMessage() + " " + cause.getMessage()));
	}

	/** The exception itself when it is already the driver's, else one that carries it. */
	public static SqlException wrap(Throwable cause, ErrorCategory category) {
		// Returned as it is, with no new category or cause, so wrapping twice never nests.
		if (cause instanceof SqlException) {
			return (SqlException) cause;
		}
		// Some throwables have no message; toString at least gives the class name.
		SqlException e = new SqlException(category.name(), cause.getMessage() == null ? cause.toString() : cause.getMessage());
		e.initCause(cause);
		return e;
	}
}
