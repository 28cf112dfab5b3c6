package ElteTo;

import java.util.List;

/**
 * Runs a chain of join rewriters over a SELECT, first built first; an error goes to the list.
 */
final class JoinProcessor extends QueryRewriter {

	JoinProcessor(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) {
	}

	public void process(SelectStatement statement, MetadataClient client, VisitContext context) {
		try {
			visitChain(statement, client, context);
		} catch (Exception e) {
			// The first error ends the chain and is kept, not thrown, so the caller has to read
			// the list.
			errors.add(e);
		}
	}
}
