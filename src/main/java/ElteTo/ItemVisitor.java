package ElteTo;

/**
 * Visitor over the items of a parsed query.
 */
public interface ItemVisitor {

    void visit(QueryNode output) throws ProcedureException;

    void visit(SqlStatement output) throws ProcedureException;

    void visit(ObjectRecord output) throws ProcedureException;

    void visit(Condition output) throws ProcedureException;

    void visit(ClauseNode output) throws ProcedureException;

}
