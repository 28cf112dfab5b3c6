package ElteTo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What the query-shape checks know of SQL functions.
 */
final class SqlFunctions {

	/**
	 * Lookups upper-case the name with Locale.ROOT, so every entry must be upper case.
	 */
	private static final Set<String> AGGREGATES = new HashSet<>(Arrays.asList("AVG", "COUNT", "COUNT_BIG", "GROUP_CONCAT", "MAX",
			"MIN", "STDDEV", "STDDEV_POP", "STDDEV_SAMP", "SUM", "VARIANCE", "VAR_POP", "VAR_SAMP"));
	/** Aggregates computed from other aggregates: AVG from SUM and COUNT, the others from sums of squares. */
	private static final Set<String> NESTED = new HashSet<>(Arrays.asList("AVG", "STDDEV", "STDDEV_POP", "STDDEV_SAMP", "VARIANCE",
			"VAR_POP", "VAR_SAMP"));

	private SqlFunctions() {
	}

	static boolean isAggregate(String name) {
		// Null gives false. Locale.ROOT keeps the match the same under any default locale.
		return name != null && AGGREGATES.contains(name.toUpperCase(Locale.ROOT));
	}

	static boolean isNestedAggregate(String name) {
		return name != null && NESTED.contains(name.toUpperCase(Locale.ROOT));
	}

	/** Whether the item is a query in parentheses. */
	static boolean isSubquery(ObjectRecord item) {
		// Only a SubQuery counts. An ordinary expression in parentheses does not.
		return item instanceof SubQuery;
	}
}
