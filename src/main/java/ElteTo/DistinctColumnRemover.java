package ElteTo;

import java.util.List;

/**
 * Runs a rewrite that drops DISTINCT where metadata shows the column is unique.
 */
final class DistinctColumnRemover extends CriteriaVisitor {

    public DistinctColumnRemover(MetadataClient metadata, List<Exception> exceptions) {
        super(OptimizationType.RemoveDistinctIfColumnUnique, metadata, exceptions);
    }

    @Override
    public void visit(SqlStatement stmt, Context context) {

        DistinctRewriter rw = new DistinctRewriter(metadata);
        try {
            stmt.accept(rw);
        } catch (Exception ex) {
            exceptions.add(ex);
        }

    }

    @Override
    protected boolean canVisit(SqlStatement stmt) {
        return isSupported(stmt);
    }
}
