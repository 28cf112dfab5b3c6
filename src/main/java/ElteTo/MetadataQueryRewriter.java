package ElteTo;

/**
 * The stage of the INFORMATION_SCHEMA rewriter chain that narrows the catalogue a query reads: for
 * a query over a derived table of a system table whose WHERE names one TABLE_SCHEMA and TABLE_NAME
 * (InformationSchemaFilter), the metadata handler reads only that table.
 */
public class MetadataQueryRewriter extends BaseVisitor {

	private final SchemaMetadataHandler handler;

	public MetadataQueryRewriter(BaseVisitor parent, SchemaMetadataHandler handler) {
		super(parent);
		this.handler = handler;
	}

	@Override
	protected void visitUnit(SelectStatement source) throws Exception {
		InformationSchemaFilter filter = new InformationSchemaFilter();
		// Only the tables inside derived tables feed the filter; a plain table in FROM adds
		// nothing.
		for (TableReference t : source.getTableList()) {
			if (t.getQuery() != null && t.getQuery().getStatement() instanceof SelectStatement) {
				for (TableReference inner : ((SelectStatement) t.getQuery().getStatement()).getTableList()) {
					filter.visit(QueryNode.readIn(inner, t));
				}
			}
		}
		// Only the conjuncts of a top-level AND chain reach the filter. A null WHERE adds nothing.
		visitConjuncts(filter, source.getWhere());
		// A restriction is made only when the filter found both schema and table; otherwise the
		// handler is cleared.
		handler.restrict(filter.isComplete() ? filter.getSchemaExpression().getString(null) : null,
				filter.isComplete() ? filter.getTableExpression().getString(null) : null);
	}

	private static void visitConjuncts(InformationSchemaFilter filter, Expression condition) throws SqlException {
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalOperator.And) {
			visitConjuncts(filter, ((LogicalCondition) condition).getLeft());
			visitConjuncts(filter, ((LogicalCondition) condition).getRight());
		} else if (condition instanceof Condition) {
			filter.visit((Condition) condition);
		}
	}
}
