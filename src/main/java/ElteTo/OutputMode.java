package ElteTo;

/**
 * Where an answer goes: read into rows, or written to a file.
 */
public enum OutputMode {
	ROWS,
	/**
	 * The answer is written to a file rather than read into rows.
	 */
	FILEWRITER
}
