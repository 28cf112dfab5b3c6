package ElteTo;

/**
 * The type of a literal value (BOOLEAN for TRUE and FALSE).
 */
public enum DataType {
	STRING,
	NUMBER,
	BOOLEAN,
	/**
	 * The NULL literal gets this type of its own.
	 */
	NULL
}
