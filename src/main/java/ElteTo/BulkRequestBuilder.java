package ElteTo;

import java.util.List;

/**
 * Sends a batch of rows as one CSV request and hands each row's result to its operation: the
 * table's columns are found for the columns written (collectFields), the body is the rows as CSV,
 * and the results are the elements of the answer's data. Each result becomes an output row with
 * the record's Id, its Status and its Error.
 */
public class BulkRequestBuilder {

	private final BulkOperationBase owner;
	private VersionRecord record;

	public BulkRequestBuilder(BulkOperationBase owner) {
		this.owner = owner;
	}

	public void collectFields(List<String> columns) throws SqlException {
		ResultSetMetadata metadata = MetadataProvider.getMetadata(owner.connection, owner.tableName);
		ColumnInfo[] fields = new ColumnInfo[columns.size()];
		for (int i = 0; i < fields.length; i++) {
			// Columns are found by name; a single missing one fails the batch before any request
			// is sent.
			fields[i] = metadata.getColumn(columns.get(i));
			if (fields[i] == null) {
				throw Exceptions.create(393220, ErrorCategory.SQL, "The column {0} was not found.", columns.get(i));
			}
		}
		// The fields and names are kept in the order of the columns.
		record = new VersionRecord(fields, columns.toArray(new String[0]));
	}

	public void processRows(RowSource source, RequestDataProvider provider, String method, String url, BulkOperationBase handler, List<String> columns)
			throws SqlException {
		OpSettings request = new OpSettings();
		request.setUrl(url);
		request.setMethod(method);
		request.setContentType("text/csv");
		request.setHeader("Accept", "application/json");
		// The body comes from the record that collectFields built, so collectFields must run
		// first.
		request.setBody(provider.getBody(record));
		request.addRootPath("/json/data");
		// The settings are only for this request and are cleared in finally, even when a row
		// fails.
		owner.context.setAttribute("OpSettings", request);
		try {
			for (DataRow result : owner.context.executeForResults(new VaultResponseHandler(), new DataRow())) {
				handler.writeRow(result);
			}
		} finally {
			owner.context.setAttribute("OpSettings", null);
		}
	}

	/** Keeps the result of the row at the index and puts it out. */
	public void handleResult(DataRow result, List<DataRow> results, int index) throws SqlException {
		results.add(result);
		// data.id is taken before id, and errors.message before errors.
		owner.context.setOutput("Id", PlatformInfo.coalesce(result.get("data.id"), result.get("id")));
		owner.context.setOutput("Status", result.get("responseStatus"));
		owner.context.setOutput("Error", PlatformInfo.coalesce(result.get("errors.message"), result.get("errors")));
		owner.context.setOutput("RowIndex", index);
		// Each result becomes one output row.
		owner.context.addRow();
	}
}
