package ElteTo;

/**
 * Literals that rewriters build.
 */
final class ValueFactory {

	private ValueFactory() {
	}

	/** The NULL literal. */
	static TypedValue nullValue() {
		// "NULL" is the same text that Value.toString writes for the NULL type.
		return new TypedValue(DataType.NULL, "NULL");
	}
}
