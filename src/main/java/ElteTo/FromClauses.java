package ElteTo;

/**
 * What the rules know of FROM sources.
 */
final class FromClauses {

	private FromClauses() {
	}

	/** One table by name, with no join, parentheses, subquery or function. */
	static boolean isSimpleTable(TableReference t) {
		// A null reference is never a simple table.
		return t != null && t.getName() != null && !t.hasJoin() && !t.isNested() && t.getQuery() == null && t.function == null;
	}
}
