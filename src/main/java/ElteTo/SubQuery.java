package ElteTo;

import java.util.List;

/**
 * A query in parentheses, used as a value, a derived table, or the operand of IN or EXISTS.
 */
public class SubQuery extends ObjectRecord {

	private final SqlStatement statement;
	private boolean derived;

	public SubQuery(SqlStatement statement) {
		this.statement = statement;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	/** The select block whose list names the columns: the first of a UNION. */
	private SelectStatement first() {
		SqlStatement s = statement;
		// A UNION's left side may itself be a UNION; the leftmost block names the columns.
		while (s instanceof UnionQuery) {
			s = ((UnionQuery) s).getLeft();
		}
		// Whatever is not a UNION must be a select block here, or the cast throws.
		return (SelectStatement) s;
	}

	public List<ObjectRecord> getSelectItems() {
		return first().getSelectList();
	}

	/** The tables by name the query reads. */
	public List<TableReference> getTables() {
		List<TableReference> tables = new RowList<>();
		for (TableReference t : first().getTableList()) {
			// Only sources with a name are kept; the list is new on each call.
			if (t.getName() != null) {
				tables.add(t);
			}
		}
		return tables;
	}

	/** Whether the query is a derived table: a source of a FROM clause, not a value or an operand. */
	public boolean isDerived() {
		return derived;
	}

	/** The query, as a derived table. */
	SubQuery asDerived() {
		// Marks the query as a FROM source and returns it, so the call can be chained.
		derived = true;
		return this;
	}

	/** The query's first source; a query without FROM reads the no-table query table. */
	public TableReference getDefaultTable() {
		List<TableReference> sources = first().getTableList();
		// A new placeholder reference on each call, with no catalog or schema.
		return sources.isEmpty() ? TableReference.builder(null, null, "NO_TABLE_QUERY_TABLE").build() : sources.get(0);
	}

	@Override
	public String toString() {
		return "(" + statement + ")";
	}
}
