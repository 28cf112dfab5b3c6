package ElteTo;

/**
 * Fetches that ask for less than every row: the columns of the result only, or its first row only.
 * Bits beside those of FetchFlags.
 */
public final class FetchModes {

	/**
	 * Distinct single bits, so they can be combined with each other and with the FetchFlags bits
	 * by OR.
	 */
	public static final int SCHEMA_ONLY = 16;
	public static final int FIRST_ROW_ONLY = 32;

	private FetchModes() {
	}

	public static boolean isSchemaOnly(int flags) {
		return (flags & SCHEMA_ONLY) != 0;
	}

	public static boolean isFirstRowOnly(int flags) {
		return (flags & FIRST_ROW_ONLY) != 0;
	}
}
