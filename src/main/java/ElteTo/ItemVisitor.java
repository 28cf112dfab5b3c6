package ElteTo;

/**
 * Visitor over the items of a parsed query.
 */
public interface ItemVisitor {

    void visit(QueryNode output) throws SqlException;

    void visit(SqlStatement output) throws SqlException;

    void visit(ObjectRecord output) throws SqlException;

    void visit(Condition output) throws SqlException;

    void visit(ClauseNode output) throws SqlException;

}
