package ElteTo;

/**
 * Finds and replaces column references in an expression.
 */
interface ColumnMatcher {

	/** Whether the expression refers to the column. */
	boolean matches(Expression expression, Expression column);

	/** The expression with its column references replaced. */
	Expression resolve(Expression expression, Expression replacement);
}
