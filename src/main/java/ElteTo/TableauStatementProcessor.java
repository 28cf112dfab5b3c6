package ElteTo;

/**
 * Takes out of a WHERE the comparisons of two equal literals, such as 1 = 1, that Tableau writes
 * as always-true filters.
 */
final class TableauStatementProcessor {

	public void process(VisitContext context) {
		for (SelectStatement block : StatementCursor.blocks(context.getStatement())) {
			for (Condition c : LogicalCondition.conjuncts(block.where)) {
				if (c instanceof ComparisonCondition) {
					ComparisonCondition cc = (ComparisonCondition) c;
					// Only top-level AND terms with two literals of the same text are removed;
					// NULL = NULL is not true in SQL and is kept.
					if (cc.getOperator() == FilterOperator.EQUAL && cc.getLeft() instanceof Value && cc.getRight() instanceof Value
							&& ((Value) cc.getLeft()).getType() != DataType.NULL && cc.getLeft().toString().equals(cc.getRight().toString())) {
						block.where = LogicalCondition.without(block.where, c);
					}
				}
			}
		}
	}
}
