package ElteTo;

/**
 * SQL text for a log: on one line, its runs of white space made one space.
 */
public final class SqlFormatter {

	private SqlFormatter() {
	}

	public static String format(String sql) {
		// Null gives an empty string. For example, "SELECT\n   a  " becomes "SELECT a".
		return sql == null ? "" : sql.trim().replaceAll("\\s+", " ");
	}
}
