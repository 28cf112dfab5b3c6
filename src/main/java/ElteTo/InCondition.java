/*
 * Keeps the left expression and the subquery as two children, in that order, which tree walks read
 * through getChildren and toString joins with IN.
 */
package ElteTo;

/**
 * left IN (subquery).
 */
public class InCondition extends Condition implements CompositeExpression {

	private Expression[] operands;

	public InCondition(Expression left, SubQuery query) {
		this.operands = new Expression[] {left, query};
	}

	@Override
	public Expression[] getChildren() {
		return operands;
	}

	@Override
	public Object clone() {
		InCondition c = (InCondition) super.clone();
		// A fresh array keeps the copy from sharing slots with the original; only the left side is
		// cloned, and the same subquery object goes into both.
		c.operands = new Expression[] {(Expression) operands[0].clone(), operands[1]};
		return c;
	}

	@Override
	public String toString() {
		return operands[0] + " IN " + operands[1];
	}
}
