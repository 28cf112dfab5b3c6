package ElteTo;

/**
 * NOT of a condition.
 */
public class NotCondition extends Condition {

	private Expression operand;

	public NotCondition(Expression operand) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}

	@Override
	public Object clone() {
		NotCondition c = (NotCondition) super.clone();
		c.operand = (Expression) operand.clone();
		return c;
	}

	@Override
	public String toString() {
		return "NOT " + operand;
	}
}
