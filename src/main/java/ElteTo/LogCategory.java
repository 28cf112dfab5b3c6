package ElteTo;

/**
 * What a log line is about.
 */
public enum LogCategory {
	BUFFER,
	EVALUATION,
	CURSOR,
	CONVERSION
}
