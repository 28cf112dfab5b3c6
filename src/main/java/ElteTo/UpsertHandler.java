package ElteTo;

/**
 * Sends queued rows to the service; UPSERT queries are handed to
 * {@link PostRequestHandler} instead.
 */
public class UpsertHandler extends BulkOperationBase {

	private int batchCount = 0;

	private BulkRequestBuilder uploader;

	/**
	 * Executes the statement.
	 * 
	 * @param context
	 *            evaluation context
	 * @throws SqlException
	 *             on error
	 */
	@Override
	public void execute(WorkflowContext context) throws SqlException {
		ParsedQuery query = (ParsedQuery) context.getAttribute("query");
		// UPSERT queries are handed to PostRequestHandler; all other query types go through the parent's execute.
		if (StatementType.UPSERT == query.getType()) {
			context.invoke(new PostRequestHandler(), context.getParameters());
		} else {
			super.execute(context);
		}
	}

	/**
	 * Called by driver when its ready to flush out data.
	 * 
	 * @throws SqlException
	 *             on error
	 */
	@Override
	public void finish() throws SqlException {
		flush();
	}

	/**
	 * Sets up the uploader and posts the rows of the given cursor.
	 * 
	 * @param cursor
	 *            a filter cursor
	 * @throws SqlException
	 *             on error
	 */
	@Override
	public void send(RowSource cursor) throws SqlException {
		// The piped cursor is built before the uploader and is passed to it together with the
		// original cursor.
		RequestDataProvider pipedCursor = new RequestDataProvider(cursor, connection, tableName);
		uploader = new BulkRequestBuilder(this);

		uploader.collectFields(columns);
		String object = BulkRequestFactory.create(connection, statement).getUrlPath();
		// The target is baseUrl followed by the object path derived from connection and statement.
		requestUrl = baseUrl + object;

		uploader.processRows(cursor, pipedCursor, "POST", requestUrl, this, columns);

		// pendingRequest is cleared only after every row has been posted.
		pendingRequest = null;
	}

	/**
	 * Sends a single row to the service.
	 * 
	 * @param row
	 *            direct buffer row
	 */
	@Override
	public void writeRow(DataRow row) throws SqlException {
		uploader.handleResult(row, results, batchCount);
		// batchCount increases once per row sent, so it gives that row's position in the batch.
		batchCount++;
	}

	/**
	 * Adds the input row to the row batch.
	 * 
	 * @param row
	 *            input row
	 * @throws SqlException
	 *             on error
	 */
	@Override
	public void addRow(DataRow row) throws SqlException {
		// add the row to our (internal direct buffer) row batch
		rows.add(row);
	}
}
