/*
 * Models NOT over one expression, keeping the operand in a one-element array so getChildren can
 * return it directly as the child list.
 */
package ElteTo;

/**
 * NOT of a condition.
 */
public class NotCondition extends Condition implements CompositeExpression {

	private Expression[] operand;

	public NotCondition(Expression operand) {
		this.operand = new Expression[] {operand};
	}

	public Expression getOperand() {
		return operand[0];
	}

	@Override
	public Expression[] getChildren() {
		return operand;
	}

	@Override
	public Object clone() {
		NotCondition c = (NotCondition) super.clone();
		// A new array holding a clone of the operand keeps the copy from sharing the original's
		// array or operand.
		c.operand = new Expression[] {(Expression) operand[0].clone()};
		return c;
	}

	@Override
	public String toString() {
		return "NOT " + operand[0];
	}
}
