/*
 * Prints a log line to a stream when its level is at or below the level given at construction,
 * with the category in brackets before the message; the string and throwable overloads both end in
 * the LogMessage form.
 */
package ElteTo;

import java.io.PrintStream;

/**
 * Writes log lines up to a verbosity level to a stream, each with its category.
 */
public class DriverLogger implements Logger {

	private final PrintStream out;
	private final int level;

	public DriverLogger(PrintStream out, int level) {
		this.out = out;
		this.level = level;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public boolean isLoggable(int level, LogCategory category) {
		// The category is not consulted: with level 2, messages at 0 to 2 print and 3 does not.
		return level <= this.level;
	}

	@Override
	public void log(int level, LogCategory category, LogMessage message) {
		if (isLoggable(level, category)) {
			out.println("[" + category + "] " + message);
		}
	}

	@Override
	public void log(int level, LogCategory category, String message, Object... params) {
		log(level, category, new LogMessage(message, params));
	}

	@Override
	public void log(int level, LogCategory category, Throwable x) {
		log(level, category, new LogMessage(String.valueOf(x)));
	}
}
