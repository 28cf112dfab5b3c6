package ElteTo;

import java.util.List;

/**
 * Turns each x IN (SELECT y ...) that the WHERE of a SELECT requires into a semi join: the
 * subquery becomes a derived table joined LEFT_SEMI ON x = y after the last source. NOT IN stays,
 * since an anti join would not give NOT IN's result where the subquery has NULLs.
 */
final class SemiJoinBlock extends QueryRewriter {

	private final RuleType kind;
	private int count;

	SemiJoinBlock(RuleType kind, QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
		this.kind = kind;
	}

	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) {
		for (SelectStatement block : StatementCursor.blocks(statement)) {
			// Only the SemiAntiJoinIN rule rewrites, and only blocks that have a FROM to join
			// onto.
			if (kind != RuleType.SemiAntiJoinIN || block.getSources().isEmpty()) {
				continue;
			}
			for (Condition c : LogicalCondition.conjuncts(block.where)) {
				Expression[] in = c instanceof InCondition ? ((InCondition) c).getChildren() : null;
				// in[1] is cast to SubQuery, so the second child of every InCondition taken here
				// must be a subquery.
				SqlStatement sub = in == null ? null : ((SubQuery) in[1]).getStatement();
				if (!(sub instanceof SelectStatement) || ((SelectStatement) sub).getSelectList().size() != 1) {
					continue;
				}
				ObjectRecord item = ((SelectStatement) sub).getSelectList().get(0);
				// The join needs a column name: the item's alias, else a plain field's name. An
				// unaliased expression such as y + 1 leaves the IN as it is.
				String column = item.hasAlias() ? item.getAlias() : item instanceof ObjectIdField ? item.getName() : null;
				if (column == null) {
					continue;
				}
				TableReference derived = new TableReference(null, null, null);
				derived.query = ((SubQuery) in[1]).asDerived();
				// The counter makes the aliases SemiJoin0, SemiJoin1 and so on, unique within this
				// rewriter.
				derived.alias = "SemiJoin" + count++;
				TableReference last = block.getSources().get(block.getSources().size() - 1);
				// This walks to the end of the last source's join chain, so the semi join follows
				// every existing join.
				while (last.join != null) {
					last = last.join.getTarget();
				}
				last.join = new JoinClause(JoinType.LEFT_SEMI, derived,
						new ComparisonCondition(in[0], FilterOperator.EQUAL, ObjectIdField.of(derived, column)));
				// The IN leaves WHERE only after its join is in place.
				block.where = LogicalCondition.without(block.where, c);
			}
		}
	}
}
