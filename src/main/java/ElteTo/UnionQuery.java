/*
 * Holds the two operands of a union as a SELECT-typed statement, so it can stand where a query
 * does; the flag chooses UNION ALL.
 */
package ElteTo;

/**
 * left UNION [ALL] right.
 */
public class UnionQuery extends SqlStatement implements QueryExpression {

	private final SqlStatement left;
	private final SqlStatement right;
	private final boolean all;

	public UnionQuery(SqlStatement left, SqlStatement right, boolean all, ParseContext context) {
		super(StatementType.SELECT, context);
		this.left = left;
		this.right = right;
		this.all = all;
	}

	public SqlStatement getLeft() {
		return left;
	}

	public SqlStatement getRight() {
		return right;
	}

	@Override
	public String toString() {
		// Each operand prints through its own toString, and no parentheses are added around either
		// side.
		return left + (all ? " UNION ALL " : " UNION ") + right;
	}
}
