package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of writing an INSERT's rows in batches: each row of its VALUES goes to addRow; flush
 * sends the rows collected (at most BATCH_SIZE at a time) with send, whose results come back one
 * by one to writeRow; finish sends the rest.
 */
public abstract class BulkOperationBase implements ActionCallback {

	/** The most rows one request of the Vault takes. */
	static final int BATCH_SIZE = 500;

	protected WorkflowContext context;
	protected ServiceContext connection;
	protected SqlStatement statement;
	protected String tableName;
	/** The columns written, as the statement names them. */
	protected List<String> columns = new ArrayList<>();
	protected String requestUrl;
	/** The Vault's address. */
	protected String baseUrl;
	/** The batch being sent. */
	protected RowSource pendingRequest;
	/** The result of each row sent. */
	protected List<DataRow> results = new ArrayList<>();
	/** The rows not sent yet. */
	protected List<DataRow> rows = new ArrayList<>();

	public abstract void send(RowSource source) throws SqlException;

	public abstract void writeRow(DataRow result) throws SqlException;

	public abstract void addRow(DataRow row) throws SqlException;

	public abstract void finish() throws SqlException;

	/** The statement whose rows are written. */
	public SqlStatement resolveSource(ParsedQuery query) {
		return query.getStatement();
	}

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		this.context = context;
		this.connection = context.getConnection();
		ParsedQuery query = (ParsedQuery) context.getAttribute("query");
		// A subclass may give another statement; null falls back to the query's own.
		this.statement = resolveSource(query) == null ? query.getStatement() : resolveSource(query);
		this.tableName = statement.getTableName();
		this.baseUrl = context.getString("URL");
		// Only an INSERT is handled; any other statement fails this cast.
		InsertStatement insert = (InsertStatement) statement;
		for (ObjectIdField column : insert.getColumns()) {
			columns.add(column.getName());
		}
		// An INSERT without a column list writes all the table's columns in metadata order.
		if (columns.isEmpty()) {
			for (ColumnInfo column : MetadataProvider.getMetadata(connection, tableName).getColumns()) {
				columns.add(column.getName());
			}
		}
		for (RowList<ObjectRecord> values : insert.getValueRows()) {
			DataRow row = new DataRow();
			// Values past the last column, and columns past the last value, are left out of the
			// row.
			for (int i = 0; i < columns.size() && i < values.size(); i++) {
				// Only non-null literals are written, as text; NULL and other expressions go as
				// null.
				row.set(columns.get(i), values.get(i).isLiteral() && values.get(i).getValue().getType() != DataType.NULL ? values.get(i).getValue().getString(null) : null);
			}
			addRow(row);
			// This is checked after each row, so a batch holds at most BATCH_SIZE rows when addRow
			// adds one row per call.
			if (rows.size() >= BATCH_SIZE) {
				flush();
			}
		}
		// The rows left over, fewer than BATCH_SIZE, are sent here.
		finish();
	}

	/** Sends the rows collected. */
	public void flush() throws SqlException {
		// An empty list sends no request.
		if (!rows.isEmpty()) {
			pendingRequest = new RowSource(columns, rows);
			// The list is replaced, not cleared, because the pending request still holds the old
			// one.
			rows = new ArrayList<>();
			send(pendingRequest);
		}
	}

	@Override
	public String getName() {
		return "INSERT";
	}
}
