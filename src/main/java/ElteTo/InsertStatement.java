package ElteTo;

/**
 * INSERT INTO table [(columns)] VALUES (row), ...
 */
public class InsertStatement extends SqlStatement {

	RowList<ObjectIdField> columns = new RowList<>();
	RowList<RowList<ObjectRecord>> rows = new RowList<>();

	public InsertStatement(ParseContext context) {
		super(StatementType.INSERT, context);
	}

	public RowList<ObjectIdField> getColumns() {
		return columns;
	}

	public RowList<RowList<ObjectRecord>> getRows() {
		return rows;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(target());
		if (!columns.isEmpty()) {
			sb.append(" (").append(ObjectRecord.list(columns, false)).append(')');
		}
		sb.append(" VALUES ");
		for (int i = 0; i < rows.size(); i++) {
			sb.append(i > 0 ? ", (" : "(").append(ObjectRecord.list(rows.get(i), false)).append(')');
		}
		return sb.toString();
	}
}
