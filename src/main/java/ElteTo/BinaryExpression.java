/*
 * Holds an operator and its two operands in one array, which getChildren hands out with the left
 * operand first. clone gives the copy its own operands, and toString prints the expression with
 * only the parentheses that precedence needs.
 */
package ElteTo;

/**
 * left operator right, such as a + 1.
 */
public class BinaryExpression extends ObjectRecord implements CompositeExpression {

	private final Operator operator;
	private Expression[] operands;

	public BinaryExpression(Operator operator, Expression left, Expression right) {
		this.operator = operator;
		this.operands = new Expression[] {left, right};
	}

	public Operator getOperator() {
		return operator;
	}

	public Expression getLeft() {
		return operands[0];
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
		BinaryExpression c = (BinaryExpression) super.clone();
		// Gives the copy its own array of cloned operands, so changing the copy's tree leaves this
		// one as it is.
		c.operands = new Expression[] {(Expression) operands[0].clone(), (Expression) operands[1].clone()};
		return c;
	}

	@Override
	public String toString() {
		return side(operands[0], false) + " " + operator.text + " " + side(operands[1], true);
	}

	/** An operand in parentheses where it binds less tightly than this operator. */
	private String side(Expression e, boolean right) {
		if (e instanceof BinaryExpression) {
			int p = ((BinaryExpression) e).operator.precedence;
			// A lower-precedence operand always gets parentheses, and an equal one only on the
			// right: with the same operator on both sides, (x op y) op z prints as x op y op z,
			// while x op (y op z) keeps its parentheses.
			if (p < operator.precedence || right && p == operator.precedence) {
				return "(" + e + ")";
			}
		}
		return String.valueOf(e);
	}
}
