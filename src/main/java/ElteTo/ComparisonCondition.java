package ElteTo;

/**
 * left operator right, such as a = 1 or name LIKE 'a%'.
 */
public class ComparisonCondition extends Condition {

	private Expression left;
	private final FilterOperator operator;
	private Expression right;

	public ComparisonCondition(Expression left, FilterOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	public Object clone() {
		ComparisonCondition c = (ComparisonCondition) super.clone();
		c.left = (Expression) left.clone();
		c.right = (Expression) right.clone();
		return c;
	}

	@Override
	public String toString() {
		return left + " " + operator.text + " " + right;
	}
}
