package ElteTo;

import java.util.List;

public final class ChunkedDataReader extends CriteriaVisitor {
	public ChunkedDataReader(SearchContext context, MetadataClient client, List<Exception> errors) {
		super(context, client, errors);
	}

	@Override
	public void visit(SqlStatement statement, ResultSink sink) {
		// The substituter, row sink and executor are rebuilt on every visit and share the
		// visitor's error list.
		final ResultWriter variableSubstituter = new ResultWriter(null, errors);
		final RowSink rowSink = new RowSink(variableSubstituter, errors);
		final StatementExecutor executor = new StatementExecutor(rowSink, errors);
		// This cast is valid only for SqlSelect; accepts decides which statements reach this
		// method.
		executor.execute((SqlSelect)statement, client, sink);
	}

	@Override
	protected boolean accepts(SqlStatement statement) {
		return isSupported(statement);
	}
}
