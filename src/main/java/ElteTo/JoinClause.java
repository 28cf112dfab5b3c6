package ElteTo;

/**
 * A join: its type, the source it joins and its ON condition (null when it has none).
 */
public class JoinClause {

	private final JoinType joinType;
	private final TableReference target;
	/**
	 * Not final and visible in the package, so the ON condition can be replaced after
	 * construction.
	 */
	Condition condition;

	public JoinClause(JoinType joinType, TableReference target, Condition condition) {
		this.joinType = joinType;
		this.target = target;
		this.condition = condition;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public TableReference getTarget() {
		return target;
	}

	public Condition getCondition() {
		return condition;
	}

	@Override
	public String toString() {
		// A comma join prints as ", target" with no keyword; a join chained on the target follows
		// this one's ON text.
		return (joinType == JoinType.COMMA ? ", " : " " + joinType + " JOIN ") + target.sourceText()
				+ (condition == null ? "" : " ON " + condition) + (target.join == null ? "" : target.join);
	}
}
