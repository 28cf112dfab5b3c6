/*
 * Runs each statement it accepts as a select. visit builds a fresh chain for every call: a result
 * writer, a row sink fed by it and a select executor fed by the sink. All three share the
 * visitor's error list, and the result goes to the given sink.
 */
package ElteTo;

import java.util.List;

public final class ChunkedDataReader extends CriteriaVisitor {
	public ChunkedDataReader(RuleType context, MetadataClient client, List<Exception> errors) {
		super(context, client, errors);
	}

	@Override
	public void visit(SqlStatement statement, VisitContext sink) {
		final ResultWriter variableSubstituter = new ResultWriter(null, errors);
		final RowSink rowSink = new RowSink(variableSubstituter, errors);
		final SelectExecutor executor = new SelectExecutor(rowSink, errors);
		// This cast is valid only for SelectStatement; accepts decides which statements reach this
		// method.
		executor.execute((SelectStatement)statement, metadataClient, sink);
	}

	@Override
	protected boolean accepts(SqlStatement statement) {
		// Acceptance is decided by isSupported alone.
		return isSupported(statement);
	}
}
