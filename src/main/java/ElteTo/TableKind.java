package ElteTo;

/**
 * What a FROM source is: a table by name, a query in parentheses, or joins in parentheses.
 */
public enum TableKind {
	SimpleTable,
	NestedQuery,
	/**
	 * Joins in parentheses, held in TableReference.nested.
	 */
	NestedJoin
}
