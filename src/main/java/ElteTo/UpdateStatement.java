package ElteTo;

/**
 * UPDATE table SET column = value, ... [WHERE condition]; the values are the statement's one row.
 */
public class UpdateStatement extends SqlStatement {

	RowList<ObjectIdField> columns = new RowList<>();
	RowList<ObjectRecord> values = new RowList<>();

	public UpdateStatement(ParseContext context) {
		super(StatementType.UPDATE, context);
	}

	public RowList<ObjectIdField> getColumns() {
		return columns;
	}

	public RowList<ObjectRecord> getValues() {
		return values;
	}

	/** Each column set with its value. */
	@Override
	public RowList<ObjectRecord> getRows() {
		// Column i is paired with value i.
		return ObjectIdField.assign(columns, values);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("UPDATE ").append(target()).append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			// Needs at least as many values as columns, for example UPDATE t SET a = 1, b = 'x'.
			sb.append(i > 0 ? ", " : "").append(columns.get(i)).append(" = ").append(values.get(i));
		}
		return sb.append(whereText()).toString();
	}
}
