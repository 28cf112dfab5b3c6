package ElteTo;

/**
 * The statement an execution runs, as fetching looks at it: its kind and its LIMIT clause.
 */
public interface QueryModel {

	/**
	 * The statement that fetching looks at.
	 */
	Query getQuery();

	interface Query {

		StatementType getOperation();

		/** The LIMIT clause; null when the statement has none. */
		LimitClause getLimit();
	}
}
