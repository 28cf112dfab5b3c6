/*
 * Expression node for a fixed string: evaluation returns the stored value for any row, and the
 * node reports itself constant.
 */
package ElteTo;

public final class StringLiteralFunction extends ExpressionNode {
	private final String value;

	public StringLiteralFunction(String value) {
		this.value = value;
	}

	@Override
	public Object evaluate(EvalContext context, DataRow row) throws Exception {
		return value;
	}

	@Override
	public ColumnType getType(EvalContext context) throws Exception {
		// No column type is reported; callers receive null.
		return null;
	}

	@Override
	public boolean isConstant() throws Exception {
		return true;
	}
}
