package ElteTo;

/**
 * Receives the reports of a formatter.
 */
public interface OutputSink {

	/**
	 * One call for each report: a code and its message text.
	 */
	void report(int code, String message);
}
