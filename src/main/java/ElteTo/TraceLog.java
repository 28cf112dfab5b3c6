package ElteTo;

/**
 * Takes the trace messages of a processor chain, each with its level and the processor's name.
 */
public interface TraceLog {

	/**
	 * Checking first saves building a message that the level would not take.
	 */
	boolean isEnabled(int level);

	void log(int level, String name, String message);
}
