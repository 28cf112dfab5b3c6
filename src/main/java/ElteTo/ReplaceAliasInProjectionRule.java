/*
 * Hands each supported statement to a fresh AliasReplacementVisitor, which does the replacing with
 * this rule's metadata client and shares this rule's error list.
 */
package ElteTo;

import java.util.List;

/**
 * A rule that replaces aliases used in the projection.
 */
public final class ReplaceAliasInProjectionRule extends CriteriaVisitor {

    public ReplaceAliasInProjectionRule(MetadataClient metadataClient, List<Exception> exList) {
        super(RuleType.ReplaceAliasInProjection, metadataClient, exList);
    }

    @Override
    public void visit(SqlStatement expr, VisitContext node) {
        new AliasReplacementVisitor(null, this.errors).replaceAliases(expr, this.metadataClient, node);
    }

    @Override
    protected boolean accepts(SqlStatement expr) {
        return isSupported(expr);
    }
}
