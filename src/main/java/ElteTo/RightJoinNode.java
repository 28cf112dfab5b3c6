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
    super(RuleType.RightJoin, client, errors);
  }

  /**
   * The node must be a SelectStatement, or the cast throws ClassCastException. Rewrite errors are
   * added to the shared error list.
   */
  @Override
  public void visit(final SqlStatement node,
                      final VisitContext info) {
    // delegate the parse tree to the join rewriter
    try {
      new RightJoinRewriter(null, errors).visit((SelectStatement) node, metadataClient, info);
    } catch (Exception e) {
      errors.add(e);
    }
  }

  @Override
  protected boolean accepts(final SqlStatement node) {
    // The rewrite runs only when the statement contains a join.
    return containsJoin(node);
  }

}
