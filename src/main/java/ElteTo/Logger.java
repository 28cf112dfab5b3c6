package ElteTo;

/**
 * Application logging interface.
 */
public interface Logger {

	int getLevel();
	boolean isLoggable(int level, LogCategory logLevel);

	void log(int level, LogCategory logLevel, LogMessage message);

	void log(int level, LogCategory logLevel, String message, Object...params);

	void log(int level, LogCategory logLevel, Throwable x);

	/** The log of a connection. */
	static Logger of(ServiceContext context) {
		return context.getLogger();
	}

	/** The log to use where no other is given: this one. */
	default Logger getDefault() {
		return this;
	}

	/** True when errors that can be recovered from are logged and passed over instead of thrown; a log throws them. */
	default boolean isLenient() {
		return false;
	}

}
