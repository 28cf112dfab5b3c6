/*
 * Keeps its one expression in a one-element array so that getChildren can hand it out as the
 * node's only child; getName gives that expression's name when it is an ObjectRecord, else its
 * text.
 */
package ElteTo;

/**
 * An expression given an alias, as a select-list item.
 */
public class AliasedExpression extends ObjectRecord implements CompositeExpression {

	private Expression[] expression;

	public AliasedExpression(String alias, Expression expression) {
		this.alias = alias;
		this.expression = new Expression[] {expression};
	}

	public AliasedExpression(String alias, Expression expression, boolean resolved) {
		this(alias, expression);
		this.resolved = resolved;
	}

	@Override
	public Expression getExpression() {
		return expression[0];
	}

	@Override
	public Expression[] getChildren() {
		return expression;
	}

	@Override
	public String getName() {
		return expression[0] instanceof ObjectRecord ? ((ObjectRecord) expression[0]).getName() : toString();
	}

	@Override
	public Object clone() {
		AliasedExpression c = (AliasedExpression) super.clone();
		// The copy gets its own array holding a clone of the expression, so setting the copy's
		// child never reaches the original's array.
		c.expression = new Expression[] {(Expression) expression[0].clone()};
		return c;
	}

	@Override
	public String toString() {
		return String.valueOf(expression[0]);
	}
}
