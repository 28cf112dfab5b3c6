/*
 * Criteria visitor for the TableauOperator rule. Statements that isSupported accepts each run
 * through a new TableauStatementProcessor, and any exception goes into the inherited error list
 * instead of being thrown.
 */
package ElteTo;

import java.util.List;

/**
 * <p>
 * Runs the Tableau statement processor on accepted statements and collects
 * the errors it raises.
 */
final class TableauQueryVisitor extends CriteriaVisitor {

  public TableauQueryVisitor(MetadataClient metadata,
      List<Exception> criteriaErrors) {
    super(RuleType.TableauOperator, metadata, criteriaErrors);
  }

  @Override
  protected boolean accepts(SqlStatement statement) {
    return isSupported(statement);
  }

  @Override
  public void visit(SqlStatement statement, VisitContext provider) {
    try {
      final VisitContext context = new VisitContext(
          statement);

      final TableauStatementProcessor statementProcessor = new TableauStatementProcessor();
      statementProcessor.process(context);
    } catch (Exception ex) {
      // Catching the error here lets visiting go on past a failing statement.
      errors.add(ex);
    }
  }

}
