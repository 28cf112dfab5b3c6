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
    public void visit(SqlStatement stmt, MetadataClient serviceClient, VisitContext context) throws Exception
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
        SelectStatement query = (SelectStatement) stmt;
        RewriteVisitor analyzer = new RewriteVisitor(this, errors, serviceClient, context);
        analyzer.visitSafely(stmt);
        // Iterate over the SelectList ...
        RowList<ObjectRecord> selectList = query.getSelectList();
        if (selectList.size() > 0)
        {
            RowList<ObjectRecord> rewritten = new RowList<ObjectRecord>();
            for (int i = 0; i < selectList.size(); ++i)
            {
                ObjectRecord column = selectList.get(i);
                // Existing aliases are never replaced, and a * names no one column.
                if (null == column.getAlias() && !"*".equals(column.getName()))
                {
                    // Columns are rebuilt with the alias instead of mutated, and the new list
                    // replaces the select list.
                    column = (ObjectRecord) column.clone();
                    column.alias = this.nextColumnName();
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
