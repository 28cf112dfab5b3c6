package ElteTo;

/**
 * A statement that changes a table's schema: its column entries and its IF EXISTS, IF NOT EXISTS
 * and CASCADE flags.
 */
public class SchemaOperation extends SqlStatement {

	protected final RowList<ColumnEntry> columns;
	protected final boolean ifExists;
	protected final boolean ifNotExists;
	protected final boolean cascade;

	public SchemaOperation(StatementType type, RowList<ColumnEntry> columns, boolean ifExists, boolean ifNotExists, boolean cascade) {
		// A schema change is built without a parse context, and its flags are fixed at
		// construction.
		super(type, null);
		this.columns = columns;
		this.ifExists = ifExists;
		this.ifNotExists = ifNotExists;
		this.cascade = cascade;
	}

	public RowList<ColumnEntry> getColumns() {
		return columns;
	}
}
