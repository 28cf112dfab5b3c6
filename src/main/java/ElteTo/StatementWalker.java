package ElteTo;

import java.util.List;

/**
 * Walks a statement: its conditions, its expressions and the statements nested in it. A subclass
 * overrides the visits; the condition or expression a visit returns takes the place of the one it
 * was given.
 */
abstract class StatementWalker {

	/**
	 * Visits the statement's parts. A subclass returns true to end the walk of the statement this
	 * one is a UNION side or table function of.
	 */
	protected boolean visitStatement(SqlStatement statement) throws Exception {
		if (statement instanceof UnionQuery) {
			// The right side is walked only when the left does not end the walk, since || stops at
			// the first true.
			return visitStatement(((UnionQuery) statement).getLeft()) || visitStatement(((UnionQuery) statement).getRight());
		}
		if (statement instanceof SelectStatement) {
			SelectStatement s = (SelectStatement) statement;
			visitAll(s.selectList);
			for (TableReference t : s.getTableList()) {
				// A derived table's query is visited like any expression.
				if (t.query != null) {
					visit(t.query);
				}
				// Only a table function's walk can end this one early; it then skips this block's
				// joins, GROUP BY, HAVING, ORDER BY and WHERE.
				if (t.function != null && visitStatement(t.function)) {
					return true;
				}
			}
			// Join conditions are reached through sources, not the table list.
			for (TableReference t : s.sources) {
				visitJoins(t);
			}
			visitAll(s.groupBy);
			// The returned condition replaces the old one; null stays null.
			s.having = s.having == null ? null : visitCondition(s.having);
			for (OrderByItem o : s.orderBy) {
				o.setExpression(visit(o.getExpression()));
			}
		} else if (statement instanceof InsertStatement) {
			for (RowList<ObjectRecord> row : ((InsertStatement) statement).rows) {
				visitAll(row);
			}
		} else if (statement instanceof UpdateStatement) {
			visitAll(((UpdateStatement) statement).values);
		} else if (statement instanceof ProcedureStatement) {
			visitAll(((ProcedureStatement) statement).parameters);
		}
		// WHERE is walked for every kind of statement, after all the parts above.
		statement.where = statement.where == null ? null : visitCondition(statement.where);
		return false;
	}

	private void visitJoins(TableReference t) throws Exception {
		// Follows the join chain: each table's nested joins first, then its own join condition,
		// then the next target.
		for (; t != null; t = t.join == null ? null : t.join.getTarget()) {
			visitJoins(t.nested);
			if (t.join != null && t.join.condition != null) {
				t.join.condition = visitCondition(t.join.condition);
			}
		}
	}

	/** Visits the expressions under the condition. */
	protected Condition visitCondition(Condition condition) throws Exception {
		// By default the condition itself is kept; only what is under it may change.
		descend(condition);
		return condition;
	}

	/** Visits an expression that is not a condition, after the expressions under it. */
	protected Expression visitExpression(Expression expression) throws Exception {
		return expression;
	}

	private Expression visit(Expression e) throws Exception {
		// Conditions go to visitCondition, never to visitExpression; null passes through.
		if (e == null || e instanceof Condition) {
			return e == null ? null : visitCondition((Condition) e);
		}
		// Children are replaced before visitExpression sees the parent, so the walk is bottom-up.
		descend(e);
		return visitExpression(e);
	}

	private void descend(Expression e) throws Exception {
		// A subquery's statement is walked in full; its end-early result is not used here.
		if (e instanceof SubQuery) {
			visitStatement(((SubQuery) e).getStatement());
		}
		if (e instanceof CompositeExpression) {
			Expression[] children = ((CompositeExpression) e).getChildren();
			for (int i = 0; i < children.length; i++) {
				// Each child is replaced in the array by its visit.
				children[i] = visit(children[i]);
			}
		}
		// An expression that is both composite and a function call has its children and its
		// arguments walked.
		if (e instanceof FunctionCall) {
			visitAll(((FunctionCall) e).getArguments());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void visitAll(List items) throws Exception {
		for (int i = 0; i < items.size(); i++) {
			// A raw list: each item must be an Expression, or the cast fails.
			items.set(i, visit((Expression) items.get(i)));
		}
	}
}
