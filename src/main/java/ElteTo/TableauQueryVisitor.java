package ElteTo;

import java.util.List;

/**
 * <p>
 * Runs the Tableau statement processor on accepted statements and collects
 * the errors it raises.
 */
final class TableauQueryVisitor extends CriteriaVisitor {

  /**
   * Errors go into the shared criteriaErrors list instead of being thrown.
   */
  public TableauQueryVisitor(MetadataClient metadata,
      List<Exception> criteriaErrors) {
    super(CriteriaKind.TableauOperator, metadata, criteriaErrors);
  }

  @Override
  protected boolean accepts(SqlStatement statement) {
    return isApplicable(statement);
  }

  @Override
  public void visit(SqlStatement statement, CriteriaSource provider) {
    // Any exception from building the context or from processing is collected in errors, so a
    // visit never throws and the walk over later statements goes on.
    try {
      final StatementContext context = new StatementContext(
          statement);

      final TableauStatementProcessor qv = new TableauStatementProcessor();
      qv.process(context);
    } catch (Exception ex) {
      errors.add(ex);
    }
  }

}
