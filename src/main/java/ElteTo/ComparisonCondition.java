package ElteTo;

/**
 * left operator right, such as a = 1 or name LIKE 'a%'.
 */
public class ComparisonCondition extends Condition implements CompositeExpression {

	private final FilterOperator operator;
	private Expression[] operands;
	/** The negated form of a CUSTOM operator; null for the others. */
	private FilterOperator negatedOperator;
	/** ANY, ALL or SOME before a subquery on the right; null when none. */
	private final String qualifier;

	public ComparisonCondition(Expression left, FilterOperator operator, Expression right) {
		this(left, operator, null, right);
	}

	public ComparisonCondition(Expression left, FilterOperator operator, String qualifier, Expression right) {
		this.operator = operator;
		this.qualifier = qualifier;
		// Left and right share one array so getChildren can hand it out and a walker can replace
		// either side in place.
		this.operands = new Expression[] {left, right};
	}

	public String getQualifier() {
		return qualifier;
	}

	public Expression getLeft() {
		return operands[0];
	}

	/** The name of the column compared, when the left side is one; else null. */
	public String getColumnName() {
		// Only a bare column reference yields a name; any other left side gives null.
		return getLeft() instanceof ObjectIdField ? ((ObjectIdField) getLeft()).getName() : null;
	}

	/** The condition as the statement gives it. */
	public Expression getSourceExpression() {
		return this;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public FilterOperator getNegatedOperator() {
		return negatedOperator;
	}

	public Expression getRight() {
		return operands[1];
	}

	@Override
	public Expression[] getChildren() {
		// This is the live array, not a copy: storing at 0 or 1 replaces the left or right
		// operand.
		return operands;
	}

	@Override
	public Object clone() {
		ComparisonCondition c = (ComparisonCondition) super.clone();
		// Both operands are cloned, since super.clone alone would share the array and a rewrite of
		// the clone would change the original.
		c.operands = new Expression[] {(Expression) operands[0].clone(), (Expression) operands[1].clone()};
		return c;
	}

	@Override
	public String toString() {
		// Renders as "left = ANY right". Without a qualifier, no extra space is added.
		return operands[0] + " " + operator.text + " " + (qualifier == null ? "" : qualifier + " ") + operands[1];
	}
}
