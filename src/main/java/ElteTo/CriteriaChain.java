package ElteTo;

import java.util.List;

/**
 * A link of a rewrite chain that adds no rewrite of its own: the rewriters it was built on run
 * through it.
 */
final class CriteriaChain extends QueryRewriter {

	CriteriaChain(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	/**
	 * Leaves the statement as is and records no error.
	 */
	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) {
	}
}
