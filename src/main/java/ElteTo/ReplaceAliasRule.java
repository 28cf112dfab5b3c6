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
  public ReplaceAliasRule(MetadataClient resolver, List<Exception> warnings, RuleMode mode)
  {
    super(mode, resolver, warnings);
  }

  @Override
  protected boolean matches(SqlStatement node)
  {
    return referencesAlias(node);
  }

  @Override
  public void rewrite(SqlStatement rewriteClause, StatementContext statement)
  {
    // Any rule mode other than the group-by and order-by modes is treated as the having clause.
    ClauseType mode;
    if (ruleMode == RuleMode.ReplaceAliasInGroupBy) {
      mode = ClauseType.GROUPBY;
    } else if (ruleMode == RuleMode.ReplaceAliasInOrderBy) {
      mode = ClauseType.ORDERBY;
    } else {
      mode = ClauseType.HAVING;
    }
    // A new rewriter is built for each call and takes no resolver at construction; the resolver is
    // handed over when apply runs.
    new ClauseAliasRewriter(null, warnings, mode).apply(rewriteClause, resolver, statement);
  }
}
