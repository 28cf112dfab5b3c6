package ElteTo;

import java.util.List;

/**
 * Visitor for RIGHT JOIN rewriting.
 */
final class RightJoinNode extends CriteriaVisitor {

  /**
   * CONSTRUCTOR.
   *
   * @param client Metadata
   * @param errors list of errors
   */
  public RightJoinNode(final MetadataClient client,
                       final List<Exception> errors) {
    super(RewriteKind.RightJoin, client, errors);
  }

  /**
   * The node must be a SelectStatement, or the cast throws ClassCastException. Rewrite errors are
   * added to the shared error list.
   */
  @Override
  public void rewrite(final SqlStatement node,
                      final RewriteInfo info) {
    // delegate the parse tree to the join rewriter
    new JoinRewriter(null, metadata).rewrite((SelectStatement) node, errors, info);
  }

  @Override
  protected boolean isApplicable(final SqlStatement node) {
    // The rewrite runs only when the statement contains a join.
    return containsJoin(node);
  }

}
