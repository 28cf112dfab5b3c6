package ElteTo;

import java.util.List;

/**
 * This rewriter assigns an alias ("Column0", "Column1", etc.) to every
 * unlabeled column returned by the query.
 */
public class AliasAssigner extends QueryRewriter
{
    /**
     * The counter is per instance and is not reset between visits, so numbering continues across
     * union branches: Column0 and Column1 on the left, Column2 on the right.
     */
    private int columnCounter = 0;

    public AliasAssigner(QueryRewriter parent, List<Exception> errors)
    {
        super(parent, errors);
    }

    @Override
    public void visit(SqlStatement stmt, MetadataClient serviceClient, RewriteContext context) throws Exception
    {
        // Only query expressions are valid targets.
        if (!(stmt instanceof QueryExpression))
        {
            return;
        }
        else if (stmt instanceof UnionQuery)
        {
            visit(((UnionQuery) stmt).getLeft(), serviceClient, context);
            visit(((UnionQuery) stmt).getRight(), serviceClient, context);
            return;
        }
        QueryBlock query = (QueryBlock) stmt;
        QueryAnalyzer analyzer = new QueryAnalyzer(this, errors, serviceClient, context);
        analyzer.visitSafely(stmt);
        // Iterate over the SelectList ...
        NodeList<ObjectRecord> selectList = query.getSelectList();
        if (selectList.size() > 0)
        {
            NodeList<ObjectRecord> rewritten = new NodeList<ObjectRecord>();
            for (int i = 0; i < selectList.size(); ++i)
            {
                ObjectRecord column = selectList.get(i);
                if (column instanceof ValueColumn)
                {
                    String alias = null;
                    // Existing aliases are never replaced; only unlabeled columns get one.
                    if (null == column.getAlias())
                    {
                        if (new ColumnInspector().isWildcard(column))
                        {
                            // Use the expression text without its first two characters as alias
                            String tabs = ((Value) column.getExpression()).getText();
                            // This assumes the text is at least two characters long; shorter text
                            // makes substring throw.
                            alias = tabs.substring(2);
                        }
                        else
                        {
                            // Fix missing alias!
                            alias = this.nextColumnName();
                        }
                        ValueColumn original = (ValueColumn) column;
                        // Columns are rebuilt with the alias instead of mutated, and the new list
                        // replaces the select list.
                        column = new ValueColumn(alias, (Value) original.getExpression());
                    }
                }
                else if (column instanceof ExpressionColumn)
                {
                    // Ensure expression has an alias.
                    if (null == column.getAlias())
                    {
                        String alias = nextColumnName();
                        ExpressionColumn original = (ExpressionColumn) column;
                        column = new ExpressionColumn(alias, (ComputedExpression) original.getExpression());
                    }
                }
                else if (column instanceof FieldColumn)
                {
                    // Ensure database field has an alias.
                    if (null == column.getAlias())
                    {
                        String alias = nextColumnName();
                        FieldColumn original = (FieldColumn) column;
                        column = new FieldColumn(original.getColumnName(), alias, original.getSourceTable(), original.getFieldType(), original.getFieldInfo());
                    }
                }
                else if (column instanceof FunctionColumn)
                {
                    // Ensure SQL function has an alias.
                    if (null == column.getAlias())
                    {
                        String alias = nextColumnName();
                        FunctionColumn original = (FunctionColumn) column;
                        column = new FunctionColumn(alias, (FunctionCall) original.getExpression());
                    }
                }
                rewritten.add(column);
            }
            query.setSelectList(rewritten);
        }
    }

    /**
     * Produce and increment a new column name.
     */
    private String nextColumnName()
    {
        // This is post-increment, so the first name is Column0.
        return "Column" + columnCounter++;
    }
}
