package ElteTo;

/**
 * A node that computes a value from a row: a column's evaluator.
 */
public abstract class ExpressionNode {

	/**
	 * Called once per row; isConstant tells when every row gives the same value.
	 */
	public abstract Object evaluate(EvalContext context, DataRow row) throws Exception;

	/** The type of the values; null when it has none. */
	public abstract ColumnType getType(EvalContext context) throws Exception;

	/** Whether the value is the same for every row. */
	public abstract boolean isConstant() throws Exception;
}
