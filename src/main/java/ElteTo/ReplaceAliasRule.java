package ElteTo;

import java.util.List;

/**
 * This rule replaces aliases (alternative names on a return column) by the actual expressions they represent in the group by, order by,
 * or having clause.
 */
public final class ReplaceAliasRule extends CriteriaVisitor
{
  /**
   * Constructor. Stores various utilities and the criteria mode.
   * @param resolver
   *          a MetadataClient
   * @param warnings
   *          a list for storing any errors or warnings
   * @param mode
   *          whether this replacer is being run against the Group By, Order By or Having clause
   */
  public ReplaceAliasRule(MetadataClient resolver, List<Exception> warnings, RuleType mode)
  {
    super(mode, resolver, warnings);
  }

  @Override
  protected boolean accepts(SqlStatement node)
  {
    return referencesAlias(node);
  }

  @Override
  public void visit(SqlStatement rewriteClause, VisitContext statement)
  {
    // Any rule mode other than the group-by and order-by modes is treated as the having clause.
    ClauseType mode;
    if (ruleType == RuleType.ReplaceAliasInGroupBy) {
      mode = ClauseType.GROUPBY;
    } else if (ruleType == RuleType.ReplaceAliasInOrderBy) {
      mode = ClauseType.ORDERBY;
    } else {
      mode = ClauseType.HAVING;
    }
    // A new rewriter is built for each call and takes no resolver at construction; the resolver is
    // handed over when visit runs.
    try {
      new ClauseAliasRewriter(null, errors, mode).visit(rewriteClause, metadataClient, statement);
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
