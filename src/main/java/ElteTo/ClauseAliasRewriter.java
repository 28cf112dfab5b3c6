/*
 * Each instance rewrites one clause kind (GROUP BY, ORDER BY or HAVING), chosen at construction,
 * by replacing references to select-list aliases with the aliased columns. visit skips non-query
 * statements, recurses into both sides of a UNION, runs a RewriteVisitor over the statement, and
 * returns early when the query has no sources or the chosen clause is empty. The aliased select
 * columns are then loaded into the shared AliasResolver, which ExpressionRewriter consults through
 * matches and resolve for each expression of the clause.
 */
package ElteTo;

import java.util.List;

/**
 * Visits GROUP BY, ORDER BY and HAVING clauses, converting simple column
 * references ("SELECT c0 AS a FROM t GROUP BY a") into their non-aliased form
 * ("SELECT c0 AS a FROM t GROUP BY c0").
 */
public final class ClauseAliasRewriter extends QueryRewriter
{
    /**
     * Created once per rewriter and reloaded with the current query's aliased columns on each
     * visit, so it carries state between calls.
     */
    private final AliasResolver resolver;
    private final ClauseType    clauseType;

    public ClauseAliasRewriter(QueryRewriter parent, List<Exception> errors, ClauseType clauseType)
    {
        super(parent, errors);
        this.clauseType = clauseType;
        this.resolver = new AliasResolver(this.clauseType);
    }

    @Override
    public void visit(SqlStatement stmt, MetadataClient serviceClient, VisitContext context) throws Exception
    {
        // Can't rewrite clauses unless top-level statement is a query expression.
        if (!(stmt instanceof QueryExpression))
        {
            return;
        }
        if (stmt instanceof UnionQuery)
        {
            visit(((UnionQuery) stmt).getLeft(), serviceClient, context);
            visit(((UnionQuery) stmt).getRight(), serviceClient, context);
            return;
        }
        SelectStatement query = (SelectStatement) stmt;
        if (query.getSources().isEmpty())
        {
            // Incomplete query block, analysis not needed.
            return;
        }

        RewriteVisitor analyzer = new RewriteVisitor(this, errors, serviceClient, context);
        analyzer.visitSafely(stmt);

        // Return early if the clause to rewrite is empty.
        if (this.clauseType == ClauseType.GROUPBY && query.getGroupBy().size() == 0)
        {
            return;
        }
        if (this.clauseType == ClauseType.ORDERBY && query.getOrderBy().size() == 0)
        {
            return;
        }
        if (this.clauseType == ClauseType.HAVING && query.getHaving() == null)
        {
            return;
        }

        // Only select columns with an alias can be rewrite targets; unaliased ones are never put
        // into the resolver.
        RowList<ObjectRecord> aliasedColumns = new RowList<ObjectRecord>();
        RowList<ObjectRecord> selectObj = query.getSelectList();
        for (ObjectRecord selectColumn : selectObj)
        {
            if (selectColumn.hasAlias())
            {
                aliasedColumns.add(selectColumn);
            }
        }
        this.resolver.setColumns(aliasedColumns);

        // Rewriting columns in GROUP BY clause (when used)
        if (this.clauseType == ClauseType.GROUPBY)
        {
            RowList groupByItems = query.getGroupBy();
            for (int index = 0; index < groupByItems.size(); ++index)
            {
                Expression grpByColumn = ExpressionRewriter.rewrite((Expression) groupByItems.get(index), null, this.resolver);
                // An item is replaced only when the rewriter returns a different object, so
                // untouched expressions keep their identity.
                if (grpByColumn != groupByItems.get(index))
                {
                    groupByItems.set(index, grpByColumn);
                }
            }
            // The list is set back with its group-by modifier unchanged.
            query.setGroupBy(groupByItems, query.getGroupByModifier());
        }

        // Rewriting columns in ORDER BY clause (when used)
        if (this.clauseType == ClauseType.ORDERBY)
        {
            RowList orderByItems = query.getOrderBy();
            for (int index = 0; index < orderByItems.size(); ++index)
            {
                OrderByItem orderItem = (OrderByItem) orderByItems.get(index);
                Expression orderByExpression = orderItem.getExpression();
                Expression rewritten = ExpressionRewriter.rewrite(orderByExpression, null, this.resolver);
                if (rewritten != orderByExpression)
                {
                    // The new OrderByItem carries over direction, nulls order and collation, so
                    // only the expression changes.
                    orderByItems.set(index, new OrderByItem(rewritten, orderItem.getDirection(), orderItem.getNullsOrder(), orderItem.getCollation()));
                }
            }
            query.setOrderBy(orderByItems);
        }

        // Rewriting columns in HAVING clause (when used)
        if (this.clauseType == ClauseType.HAVING)
        {
            // The whole HAVING condition goes to the rewriter, so aliases anywhere inside it are
            // replaced; the result is cast back to Condition.
            query.setHaving((Condition) ExpressionRewriter.rewrite(query.getHaving(), null, this.resolver));
        }
    }

    //
    // AliasResolver replaces an aliased column reference with the aliased column, e.g.
    //     'projectID' with 'z1779.id' in the sample below,
    //          SELECT z1779.id AS projectID FROM test_project GROUP BY projectID;
    //          SELECT z1779.id AS projectID FROM test_project ORDER BY projectID ASC;
    //          SELECT z1779.id AS projectID FROM test_project HAVING projectID != NULL;
    //
    class AliasResolver implements ColumnMatcher
    {
        /**
         * Set through setColumns before each rewrite; matches and resolve iterate it and expect it
         * to be non-null.
         */
        private RowList<ObjectRecord> columns;
        private final ClauseType           clauseType;

        public void setColumns(RowList<ObjectRecord> columns)
        {
            this.columns = columns;
        }

        public AliasResolver(ClauseType clauseType)
        {
            this.clauseType = clauseType;
        }

        @Override
        public boolean matches(Expression expr, Expression alternate)
        {
            // Only plain object identifiers are candidates; any other expression kind never
            // matches.
            if (expr instanceof ObjectIdField)
            {
                if (alternate == null && (clauseType == ClauseType.GROUPBY) ||
                                          clauseType == ClauseType.ORDERBY  ||
                                          clauseType == ClauseType.HAVING)
                {
                    String exprCol = ((ObjectIdField) expr).getName();
                    TableReference exprTab = ((ObjectIdField) expr).getTable();

                    for (ObjectRecord column : columns)
                    {
                        String col = column.getAlias();
                        // A table-qualified reference matches on table name and underlying column
                        // name rather than on alias, so t.id matches a column id from table t.
                        if (exprTab != null)
                        {
                            TableReference tab = column.getTable();
                            if (tab != null && PlatformInfo.equalsText(exprTab.getName(), tab.getName()) && PlatformInfo.equalsText(exprCol, column.getColumnName()))
                            {
                                return true;
                            }
                        }
                        else if (PlatformInfo.equalsText(col, exprCol))
                        {
                            // An unqualified reference matches a column whose alias equals its
                            // name; for GROUP BY projectID with z1779.id AS projectID this returns
                            // true.
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Repeats the search done by matches and returns the first hit as a new column with its
         * alias cleared, so the clause names the expression rather than the alias.
         */
        @Override
        public Expression resolve(Expression expr, Expression alternate)
        {
            // The cast holds only for ObjectIdField input, the only kind matches accepts.
            String exprCol = ((ObjectIdField) expr).getName();
            TableReference exprTab = ((ObjectIdField) expr).getTable();

            for (ObjectRecord column : columns)
            {
                String col = column.getAlias();
                if (exprTab != null)
                {
                    TableReference tab = column.getTable();
                    if (tab != null && PlatformInfo.equalsText(exprTab.getName(), tab.getName()) && PlatformInfo.equalsText(exprCol, column.getColumnName()))
                    {
                        return new ColumnBuilder().setExpression(column).setAlias((String) null).build();
                    }
                }
                else if (PlatformInfo.equalsText(col, exprCol))
                {
                    return new ColumnBuilder().setExpression(column).setAlias((String) null).build();
                }
            }
            // Falls back to the unchanged expression when no column matches.
            return expr;
        }
    }

}
