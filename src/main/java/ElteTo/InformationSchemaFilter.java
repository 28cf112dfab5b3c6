/*
 * Visitor that looks for a query on INFORMATION_SCHEMA nested in a derived subquery whose source
 * is an INFORMATION_SCHEMA system table. It also collects the literal values compared against
 * TABLE_NAME and TABLE_SCHEMA, and ignores statements, clauses and object records. isComplete
 * reports true only once the query, its outer statement and both literals have been found; a later
 * match overwrites an earlier one.
 */
package ElteTo;

final class InformationSchemaFilter implements ItemVisitor {
  private TypedValue schemaExpression;
  private TypedValue tableExpression;
  private QueryNode query;
  private SelectStatement queryStatement;

  @Override
  public void visit(QueryNode select) throws SqlException {
    // Both the nested query and the outer derived query's source must be in INFORMATION_SCHEMA,
    // compared ignoring case.
    if (!PlatformInfo.equalsIgnoreCase("INFORMATION_SCHEMA", select.getSchema())) return;

    if (!select.isNested()) return;

    SubQuery outer = select.getParent().getQuery();
    if (!outer.isDerived()) return;

    SelectStatement outerSource = (SelectStatement) outer.getStatement();

    QueryNode source = outerSource.getSource();
    if (!PlatformInfo.equalsIgnoreCase("INFORMATION_SCHEMA", source.getSchema())) return;

    if (source.isSystemTable()) {
      query = select;
      queryStatement = outerSource;
    }
  }

  @Override
  public void visit(SqlStatement statement) throws SqlException {
    return;
  }

  @Override
  public void visit(Condition condition) throws SqlException {
    if (!(condition instanceof ComparisonCondition)) return;

    ComparisonCondition comparison = (ComparisonCondition) condition;

    // Only comparisons whose right side is a literal are kept; a TABLE_NAME match returns early,
    // so the schema check runs only for other column names.
    if (PlatformInfo.equalsIgnoreCase("TABLE_NAME", comparison.getColumnName())) {
      if (comparison.getRight().isLiteral()) tableExpression = comparison.getRight().getValue();
      return;
    }

    if (PlatformInfo.equalsIgnoreCase("TABLE_SCHEMA", comparison.getColumnName()))
      if (comparison.getRight().isLiteral()) schemaExpression = comparison.getRight().getValue();
  }

  @Override
  public void visit(ClauseNode relation) throws SqlException {
    return;
  }

  @Override
  public void visit(ObjectRecord objectRecord) throws SqlException {
    return;
  }

  public boolean isComplete() {
    if (query != null
        && queryStatement != null
        && tableExpression != null
        && schemaExpression != null) {
      return true;
    }

    return false;
  }

  public TypedValue getTableExpression() {
    return tableExpression;
  }

  public TypedValue getSchemaExpression() {
    return schemaExpression;
  }

  public QueryNode getQuery() {
    return query;
  }
}
