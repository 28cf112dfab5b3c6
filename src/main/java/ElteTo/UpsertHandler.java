package ElteTo;

/**
 * Sends queued rows to the service; UPSERT queries are handed to
 * {@code dnf} instead.
 */
public class UpsertHandler extends mdf {

	private int batchCount = 0;

	private wmf uploader;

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
		ParsedQuery query = (ParsedQuery) context.f("query");
		// UPSERT queries are handed to dnf; all other query types go through the parent's execute.
		if (StatementType.UPSERT == query.d()) {
			context.a(new dnf());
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
		g();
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
	public void start(zcd cursor) throws SqlException {
		// The piped cursor is built before the uploader and is passed to it together with the
		// original cursor.
		ycd pipedCursor = new ycd(cursor, l, k);
		uploader = new wmf(this);

		uploader.a(C);
		String object = enf.create(k, l.b()).getUrlPath();
		// The target is the base q followed by the object path derived from k and l.
		s = q + object;

		uploader.processRows(cursor, pipedCursor, "POST", s, this, C);

		// x is cleared only after every row has been posted.
		x = null;
	}

	/**
	 * Sends a single row to the service.
	 * 
	 * @param row
	 *            direct buffer row
	 */
	@Override
	public void sendRow(DataRow row) throws SqlException {
		uploader.handleResult(row, B, batchCount);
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
	public void queueRow(DataRow row) throws SqlException {
		// add the row to our (internal direct buffer) row batch
		y.add(row);
	}
}
