package ElteTo;

import java.sql.SQLException;

/**
 * The driver's SQL-side exception: a code or state, and the message.
 */
public class SqlException extends SQLException {

	/**
	 * SQLException takes the message first and the state second, so the arguments are swapped
	 * here.
	 */
	public SqlException(String state, String message) {
		super(message, state);
	}

	public SqlException(String state, String message, int code) {
		super(message, state, code);
	}

	/**
	 * An error is fatal unless setFatal(false) is called.
	 */
	private boolean fatal = true;
	private RetryPolicy retryPolicy;
	private boolean sessionError;

	/** Whether the error stops the operation; one that does not gives a warning and no rows. */
	public boolean isFatal() {
		return fatal;
	}

	/**
	 * This returns this so the call can be chained after construction.
	 */
	public SqlException setFatal(boolean fatal) {
		this.fatal = fatal;
		return this;
	}

	/** How to wait before trying again; null for an error not to retry. */
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	SqlException setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	/** Whether the Vault session is no longer valid. */
	public boolean isSessionError() {
		return sessionError;
	}

	SqlException setSessionError(boolean sessionError) {
		this.sessionError = sessionError;
		return this;
	}
}
