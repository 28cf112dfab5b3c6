package ElteTo;

/**
 * Where an error arose.
 */
public enum ErrorCategory {
	/**
	 * Exceptions passes the constant's name into each SqlException it builds, so renaming a
	 * constant changes that text.
	 */
	CORE,
	DATA_SOURCE,
	HTTP,
	SQL,
	STMT
}
