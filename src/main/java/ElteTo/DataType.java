package ElteTo;

/**
 * The type of a literal value.
 */
public enum DataType {
	STRING,
	NUMBER,
	NULL
}
