/*
 * A visitor rule that rewrites DISTINCT with a DistinctRewriter, applied only to statements that
 * isSupported accepts.
 */
package ElteTo;

import java.util.List;

final class DistinctColumnRemover extends CriteriaVisitor {

    public DistinctColumnRemover(MetadataClient metadata, List<Exception> exceptions) {
        super(RuleType.RemoveDistinctIfColumnUnique, metadata, exceptions);
    }

    @Override
    public void visit(SqlStatement stmt, VisitContext context) {

        DistinctRewriter rw = new DistinctRewriter(metadataClient);
        try {
            stmt.accept(rw);
        } catch (Exception ex) {
            errors.add(ex);
        }

    }

    @Override
    protected boolean accepts(SqlStatement stmt) {
        return isSupported(stmt);
    }
}
