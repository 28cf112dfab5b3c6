/*
 * Holds an INSERT's target columns and its value rows, one list per row. It gives the first row as
 * column-value pairs and rebuilds the statement's SQL text, where the protected constructor lets
 * another type, such as UPSERT, share the code.
 */
package ElteTo;

/**
 * INSERT INTO table [(columns)] VALUES (row), ...
 */
public class InsertStatement extends SqlStatement {

	RowList<ObjectIdField> columns = new RowList<>();
	RowList<RowList<ObjectRecord>> rows = new RowList<>();

	public InsertStatement(ParseContext context) {
		this(StatementType.INSERT, context);
	}

	protected InsertStatement(StatementType type, ParseContext context) {
		super(type, context);
	}

	public RowList<ObjectIdField> getColumns() {
		return columns;
	}

	public RowList<RowList<ObjectRecord>> getValueRows() {
		return rows;
	}

	/** The first row: each column with its value. */
	@Override
	public RowList<ObjectRecord> getRows() {
		// Only the first value row is paired with the columns, so later rows of a multi-row insert
		// are left out; with no rows the columns meet an empty list.
		return ObjectIdField.assign(columns, rows.isEmpty() ? new RowList<>() : rows.get(0));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(type == StatementType.UPSERT ? "UPSERT INTO " : "INSERT INTO ").append(target());
		if (!columns.isEmpty()) {
			sb.append(" (").append(ObjectRecord.list(columns, false)).append(')');
		}
		sb.append(" VALUES ");
		for (int i = 0; i < rows.size(); i++) {
			// The first row gets "(" and each later row ", (", so two rows read VALUES (…), (…).
			sb.append(i > 0 ? ", (" : "(").append(ObjectRecord.list(rows.get(i), false)).append(')');
		}
		return sb.toString();
	}
}
