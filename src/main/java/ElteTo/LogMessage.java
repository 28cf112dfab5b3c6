package ElteTo;

/**
 * A log message with {0}-style arguments, formatted only when written.
 */
public class LogMessage {

	private final String pattern;
	private final Object[] args;

	public LogMessage(String pattern, Object... args) {
		this.pattern = pattern;
		this.args = args;
	}

	@Override
	public String toString() {
		// Formatted at write time, so arguments changed after construction show their new values.
		return PlatformInfo.format(pattern, args);
	}
}
