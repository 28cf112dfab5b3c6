/*
 * Checks ORDER BY parts of statements. It accepts only statements that contain ORDER BY, runs a
 * validator over a cursor on each one, and adds any thrown exception to errors instead of
 * propagating it.
 */
package ElteTo;

import java.util.List;

final class OrderByChecker extends CriteriaVisitor {
    public OrderByChecker(MetadataClient metadata, List<Exception> issues) {
        super(RuleType.StrExprOrderBy, metadata, issues);
    }

    @Override
    protected boolean accepts(SqlStatement statement) {
        return containsOrderBy(statement);
    }

    @Override
    public void visit(SqlStatement statement, VisitContext context) {
        try {
            OrderByValidator reader = new OrderByValidator();
            StatementCursor statementCursor = new StatementCursor(statement);
            reader.validate(statementCursor);
        } catch (Exception e) {
            this.errors.add(e);
        }
    }
}
