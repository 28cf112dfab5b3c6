/*
 * Criteria visitor for the SemiAntiJoinIN rule. accepts runs a FeatureScanner over the statement
 * and agrees only if it saw IN; visit builds a chain in which each handler wraps the previous one
 * and runs it on the statement cast to SelectStatement.
 */
package ElteTo;

import java.util.List;

/**
 * Handles semi/anti join IN criteria.
 */
final class SemiJoinHandler extends CriteriaVisitor
{

	public SemiJoinHandler(MetadataClient metadataClient, List<Exception> exceptions)
	{
		super(RuleType.SemiAntiJoinIN, metadataClient, exceptions);
	}

	@Override
	public void visit(SqlStatement stmt, VisitContext result)
	{
		SemiJoinBlock block = new SemiJoinBlock(RuleType.SemiAntiJoinIN, null, errors);
		RightJoinRewriter rewriter = new RightJoinRewriter(block, errors);
		CriteriaChain criteriaChain = new CriteriaChain(rewriter, errors);
		JoinProcessor handler = new JoinProcessor(criteriaChain, errors);
		handler.process((SelectStatement)stmt, metadataClient, result);
	}

	@Override
	protected boolean accepts(SqlStatement stmt)
	{
		FeatureScanner feature = new FeatureScanner();
		try
		{
			feature.process(stmt);
		}
		catch (Exception e)
		{
			// A scan failure is recorded in errors rather than thrown, and the answer still comes
			// from what the scanner saw.
			errors.add(e);
		}
		return feature.isInSeen();
	}
}
