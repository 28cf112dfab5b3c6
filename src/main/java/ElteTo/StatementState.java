/*
 * From the statement given to setStatement, collects the literal value of each column it assigns
 * and of each column its WHERE fixes with =, keyed by lower-cased name. prepare must run after
 * setStatement and rebuilds the map each time. The table name is used only in the error message.
 */
package ElteTo;

import java.util.Hashtable;

/**
 * What a write statement gives its table: prepare collects each column it sets (SET or VALUES)
 * and each column its WHERE compares with = to a literal (under AND), with the value.
 */
public class StatementState {

	private ResultSetMetadata metadata;
	private TableDefinition tableInfo;
	private String table;
	private SqlStatement statement;
	private StatementType type;
	private final Hashtable<String, ColumnValue> columnValues = new Hashtable<>();

	public void set(ResultSetMetadata metadata) {
		this.metadata = metadata;
	}

	public void set(TableDefinition tableInfo) {
		this.tableInfo = tableInfo;
	}

	public void set(String table) {
		this.table = table;
	}

	public void set(StatementType type) {
		this.type = type;
	}

	public void setStatement(SqlStatement statement) {
		this.statement = statement;
	}

	public void prepare() throws SqlException {
		columnValues.clear();
		// Assigned columns go in first, so a WHERE equality on the same column, in any letter
		// case, replaces the assigned value.
		for (ObjectRecord record : statement.getRows()) {
			put(record.getName(), record.getExpression());
		}
		collect(statement.getWhere());
	}

	private void collect(Expression condition) throws SqlException {
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalOperator.And) {
			collect(((LogicalCondition) condition).getLeft());
			collect(((LogicalCondition) condition).getRight());
		} else if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getOperator() == FilterOperator.EQUAL
				&& ((ComparisonCondition) condition).getLeft() instanceof ObjectIdField) {
			put(((ObjectIdField) ((ComparisonCondition) condition).getLeft()).getName(), ((ComparisonCondition) condition).getRight());
		} else if (condition != null) {
			// Any other condition, such as OR, <, or = with something other than a column on the
			// left, fails the whole prepare; a null condition just ends that branch.
			throw Exceptions.create(393220, ErrorCategory.SQL, "Only = conditions joined by AND are supported for the table {0}.", table);
		}
	}

	private void put(String column, Expression value) {
		// Values that are not literals, or are null, are skipped, so a column set to an expression
		// or to NULL gets no entry.
		if (value != null && value.isLiteral() && value.getValue() != null) {
			columnValues.put(column.toLowerCase(), new ColumnValue(column, value.getValue().getString(null)));
		}
	}

	/** The columns with their values, by lower-cased name. */
	public Hashtable<String, ColumnValue> getColumnValues() {
		return columnValues;
	}
}
