/*
 * Holds two operands joined by AND or OR, and gives static helpers that flatten an AND tree into
 * the conditions it requires and remove one of them. Both helpers descend only through And nodes;
 * an Or node, or any other condition, counts as one unit. The helper that removes a condition
 * compares by identity and rebuilds only the nodes on the path it changed, reusing the others.
 * Cloning copies both operands, so a clone can be changed without touching the original.
 */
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

	/** The conditions that an AND tree requires, left to right; none for null. */
	static java.util.List<Condition> conjuncts(Condition condition) {
		java.util.List<Condition> list = new java.util.ArrayList<>();
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).operator == LogicalOperator.And) {
			for (Expression e : ((LogicalCondition) condition).operands) {
				// An Or node is kept whole: (a AND (b OR c)) gives [a, (b OR c)].
				list.addAll(conjuncts((Condition) e));
			}
		} else if (condition != null) {
			list.add(condition);
		}
		return list;
	}

	/** The AND tree without the one condition given; null when nothing is left. */
	static Condition without(Condition condition, Condition conjunct) {
		// This compares identity, so only the very object given is removed, not an equal copy.
		if (condition == conjunct) {
			return null;
		}
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).operator == LogicalOperator.And) {
			Expression[] o = ((LogicalCondition) condition).operands;
			Condition left = without((Condition) o[0], conjunct);
			Condition right = without((Condition) o[1], conjunct);
			// For ((a AND b) AND c) without b, the left side reduces to a and the right stays c,
			// giving a new (a AND c); when nothing was removed, the same node is returned.
			return left == null ? right : right == null ? left : left == o[0] && right == o[1] ? condition : new LogicalCondition(left, LogicalOperator.And, right);
		}
		return condition;
	}

	@Override
	public Expression[] getChildren() {
		return operands;
	}

	@Override
	public Object clone() {
		LogicalCondition c = (LogicalCondition) super.clone();
		// The operand array is replaced because super.clone would leave the clone sharing this
		// node's array.
		c.operands = new Expression[] {(Expression) operands[0].clone(), (Expression) operands[1].clone()};
		return c;
	}

	@Override
	public String toString() {
		return "(" + operands[0] + " " + operator.name().toUpperCase() + " " + operands[1] + ")";
	}
}
