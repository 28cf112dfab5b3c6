package ElteTo;

import java.util.List;

/**
 * Starts the context's rows empty for the statement that runs after it.
 */
final class RowSink extends QueryRewriter {

	RowSink(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) {
		// Clears the list in place, so anything holding the same list sees it empty.
		context.getRows().clear();
	}
}
