package ElteTo;

import java.util.List;

/**
 * Handles semi/anti join IN criteria.
 */
final class SemiJoinHandler extends CriteriaVisitor
{

	public SemiJoinHandler(MetadataClient metadataClient, List<Exception> exceptions)
	{
		super(JoinKind.SemiAntiJoinIN, metadataClient, exceptions);
	}

	/**
	 * Builds a fresh rewrite chain on every call, so no state is shared between statements: block,
	 * then rewriter, then chain, then processor, each wrapping the one before and sharing the same
	 * error list.
	 */
	@Override
	public void execute(SqlStatement stmt, CriteriaResult result)
	{
		SemiJoinBlock block = new SemiJoinBlock(JoinKind.SemiAntiJoinIN, null, errors);
		JoinRewriter rewriter = new JoinRewriter(block, errors);
		CriteriaChain rmc = new CriteriaChain(rewriter, errors);
		JoinProcessor handler = new JoinProcessor(rmc, errors);
		handler.process((QueryStatement)stmt, metadataClient, result);
	}

	/**
	 * Scan failures are recorded rather than thrown, and the result is still whatever the scanner
	 * saw before failing.
	 */
	@Override
	protected boolean validate(SqlStatement stmt)
	{
		FeatureScanner feature = new FeatureScanner();
		try
		{
			feature.process(stmt);
		}
		catch (Exception e)
		{
			errors.add(e);
		}
		return feature.isLrbSeen();
	}
}
