package ElteTo;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalCondition extends Condition implements CompositeExpression {

	private final LogicalOperator operator;
	private Expression[] operands;

	public LogicalCondition(Expression left, LogicalOperator operator, Expression right) {
		this.operator = operator;
		this.operands = new Expression[] {left, right};
	}

	public Expression getLeft() {
		return operands[0];
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public Expression getRight() {
		return operands[1];
	}

	@Override
	public Expression[] getChildren() {
		return operands;
	}

	@Override
	public Object clone() {
		LogicalCondition c = (LogicalCondition) super.clone();
		c.operands = new Expression[] {(Expression) operands[0].clone(), (Expression) operands[1].clone()};
		return c;
	}

	@Override
	public String toString() {
		return "(" + operands[0] + " " + operator.name().toUpperCase() + " " + operands[1] + ")";
	}
}
