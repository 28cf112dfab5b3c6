/*
 * Query result that shares its source's cursor, or uses an empty cursor when the source or its
 * cursor is null; copy and clone both build a fresh instance on the same source.
 */
package ElteTo;

/**
 * A query result which copies itself from its source.
 */
class CloneableQuery extends QueryResult
{
    public CloneableQuery(QuerySource parent)
    {
        super(parent);
        if (parent != null && parent.getCursor() != null)
            setCursor(parent.getCursor());
        else
            setCursor(CursorFactory.INSTANCE.createEmpty());
    }

    @Override
    public QueryResult copy()
    {
        return new CloneableQuery(getSource());
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
