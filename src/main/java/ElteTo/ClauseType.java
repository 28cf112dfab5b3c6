package ElteTo;

/**
 * A clause whose references to select-list aliases are rewritten.
 */
public enum ClauseType {
	GROUPBY,
	ORDERBY,
	/**
	 * HAVING may name aliases of the select list, as GROUP BY and ORDER BY do.
	 */
	HAVING
}
