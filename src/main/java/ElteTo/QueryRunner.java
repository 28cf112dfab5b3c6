package ElteTo;

/**
 * Sends a table's request with the options row (and the request settings, when given) and hands
 * each row of the answer to the callback as the context's output row being built.
 */
public class QueryRunner {

	private final WorkflowContext context;
	private final RestOperationHandler handler;
	private final DataRow options;
	private final WorkflowAction callback;
	private final OpSettings request;

	public QueryRunner(WorkflowContext context, RestOperationHandler handler, DataRow options, WorkflowAction callback, OpSettings request) {
		this.context = context;
		this.handler = handler;
		this.options = options;
		this.callback = callback;
		this.request = request;
	}

	public void run() throws SqlException {
		// The settings are visible to the request only while it runs; finally clears them even
		// when it fails.
		context.setAttribute("OpSettings", request);
		try {
			context.execute(handler, options, row -> {
				// Made the output row before the callback runs, so the callback works on it.
				context.beginRow(row);
				callback.processRow(row);
			});
		} finally {
			// An empty row, so later work does not build on the last row of the answer.
			context.beginRow(new DataRow());
			context.setAttribute("OpSettings", null);
		}
	}
}
