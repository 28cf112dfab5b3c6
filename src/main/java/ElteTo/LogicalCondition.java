package ElteTo;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalCondition extends Condition {

	private Expression left;
	private final LogicalOperator operator;
	private Expression right;

	public LogicalCondition(Expression left, LogicalOperator operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	public Object clone() {
		LogicalCondition c = (LogicalCondition) super.clone();
		c.left = (Expression) left.clone();
		c.right = (Expression) right.clone();
		return c;
	}

	@Override
	public String toString() {
		return "(" + left + " " + operator.name().toUpperCase() + " " + right + ")";
	}
}
