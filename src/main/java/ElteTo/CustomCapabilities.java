package ElteTo;

import java.util.List;

/**
 * What the driver tells a JDBC host it supports (the DatabaseMetaData supports* questions by
 * method name): column aliases, GROUP BY, and ORDER BY of columns not selected and of
 * expressions; no other.
 */
public class CustomCapabilities {

	private static final List<String> SUPPORTED = List.of("supportsColumnAliasing", "supportsGroupBy", "supportsGroupByUnrelated",
			"supportsOrderByUnrelated", "supportsExpressionsInOrderBy");

	/**
	 * The name must match exactly, case included; any other feature is unsupported.
	 */
	public boolean supports(String feature) {
		return SUPPORTED.contains(feature);
	}
}
