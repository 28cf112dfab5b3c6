/*
 * Table rule that matches simple tables whose name TableNames.isRewritable accepts and excludes
 * nested queries and nested joins.
 */
package ElteTo;

/**
 * Rebuilds simple table references whose names qualify for rewriting.
 */
final class QueryRewriteRule implements ColumnVisitor {

  /** {@inheritDoc} */
  @Override
  public QueryNode apply(QueryNode table, TableKind type) {

    // The name passes through unchanged, so apply builds a fresh node from only the catalog,
    // schema and name.
    String newTableName = table.getName();
    return QueryNode.builder(table.getCatalog(), table.getSchema(), newTableName)
        .build();
  }

  /** {@inheritDoc} */
  @Override
  public boolean matches(QueryNode table, TableKind type) {
    return TableKind.SimpleTable == type
        && TableNames.isRewritable(table.getName());
  }

  /** {@inheritDoc} */
  @Override
  public boolean excludes(QueryNode table, TableKind type) {
    return TableKind.NestedQuery == type
        || TableKind.NestedJoin == type;
  }

}
