package ElteTo;

/**
 * Builds a select item as a copy of an expression: a column may be given a table, and the item an
 * alias.
 */
final class ColumnBuilder {

	private ObjectRecord expression;
	private TableReference table;
	private String alias;

	ColumnBuilder setExpression(ObjectRecord expression) {
		this.expression = expression;
		return this;
	}

	/** The table of a column; null leaves the column's own. */
	ColumnBuilder setTable(TableReference table) {
		this.table = table;
		return this;
	}

	ColumnBuilder setAlias(String alias) {
		this.alias = alias;
		return this;
	}

	ObjectRecord build() {
		// A column is rebuilt so its table can be swapped; any other expression is cloned, so the
		// item shares no state with it.
		ObjectRecord item = expression instanceof ObjectIdField
				? ObjectIdField.of(table != null ? table : expression.getTable(), expression.getName()) : (ObjectRecord) expression.clone();
		// Set even when null, which clears any alias the clone carried.
		item.alias = alias;
		return item;
	}
}
