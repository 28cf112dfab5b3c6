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

}
