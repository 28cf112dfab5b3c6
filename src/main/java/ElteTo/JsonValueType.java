package ElteTo;

/**
 * How a value is written to JSON.
 */
public enum JsonValueType {
	STRING,
	NUMBER
}
