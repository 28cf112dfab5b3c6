package ElteTo;

/**
 * Puts columns copied out of a derived table's query in that query's terms: a column without a
 * table gets the one table the query reads, when it reads exactly one.
 */
final class ContextRemapper {

	private final TableReference context;

	ContextRemapper(TableReference context) {
		this.context = context;
	}

	ObjectIdField remap(ObjectIdField column) {
		java.util.List<TableReference> tables = context.getQuery().getTables();
		// With no table or several tables, a bare column stays unqualified because its table is
		// ambiguous. Qualified columns are returned as they are.
		return column.getTable() == null && tables.size() == 1 ? ObjectIdField.of(tables.get(0), column.getName()) : column;
	}
}
