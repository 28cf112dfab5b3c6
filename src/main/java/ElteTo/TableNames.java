package ElteTo;

/**
 * Table names that rewriting treats on their own.
 */
final class TableNames {

	private TableNames() {
	}

	/** DUAL, the placeholder table of a query that reads none, is rewritten as a plain reference. */
	static boolean isRewritable(String name) {
		// Matches DUAL in any letter case.
		return PlatformInfo.equalsIgnoreCase("DUAL", name);
	}
}
