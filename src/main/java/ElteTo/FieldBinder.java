package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the columns of a statement to the tables that have them, as the metadata lists their
 * columns: a column named without a table gets the one table of its SELECT that has it, and a
 * column that two of them have is an error. A column is left as it is where the metadata names no
 * table with it.
 */
class FieldBinder extends QueryRewriter {

	FieldBinder(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) throws Exception {
		bind(statement, client, context);
	}

	public void bind(SqlStatement statement, MetadataClient client, VisitContext context) {
		// Without metadata there is nothing to bind against, so the statement is left unchanged.
		if (client == null) {
			return;
		}
		try {
			new StatementWalker() {
				@Override
				protected boolean visitStatement(SqlStatement s) throws Exception {
					if (s instanceof SelectStatement) {
						bindBlock((SelectStatement) s, client);
					}
					// Nested SELECTs are reached through the walker, and each is bound against its
					// own FROM list.
					return super.visitStatement(s);
				}
			}.visitStatement(statement);
		} catch (Exception e) {
			// Errors, including ambiguity, are collected rather than thrown, and binding stops at
			// the first one.
			errors.add(e);
		}
	}

	private void bindBlock(SelectStatement block, MetadataClient client) throws Exception {
		List<TableReference> tables = new ArrayList<>();
		List<MetadataObject[]> columns = new ArrayList<>();
		for (TableReference t : block.getTableList()) {
			// Only named tables count; subqueries and table functions give no column list.
			if (t.getName() != null && t.function == null) {
				tables.add(t);
				columns.add(client.getObjects(t.getCatalog(), t.getSchema(), t.getName()));
			}
		}
		// The aliases are lowercased, so an unqualified name equal to one of them refers to that
		// alias, not to a table column.
		List<String> aliases = new ArrayList<>();
		for (ObjectRecord item : block.getSelectList()) {
			if (item.hasAlias()) {
				aliases.add(item.getAlias().toLowerCase());
			}
		}
		new StatementWalker() {
			@Override
			protected boolean visitStatement(SqlStatement s) throws Exception {
				// The blocks nested in this one are bound on their own.
				return s == block && super.visitStatement(s);
			}

			@Override
			protected Expression visitExpression(Expression e) throws Exception {
				// Columns already bound are left alone, so binding twice changes nothing.
				if (!(e instanceof ObjectIdField) || ((ObjectIdField) e).isResolved()) {
					return e;
				}
				ObjectIdField column = (ObjectIdField) e;
				TableReference found = null;
				for (int i = 0; i < tables.size(); i++) {
					TableReference t = tables.get(i);
					// An unqualified name may match any table unless it is an alias. A qualified
					// name must equal the table's alias, or its name when it has none, ignoring
					// case: in "FROM orders o", o.id matches but orders.id does not.
					boolean named = column.getTable() == null ? !aliases.contains(column.getName().toLowerCase())
							: PlatformInfo.equalsIgnoreCase(column.getTableName(), t.getAlias() != null ? t.getAlias() : t.getName());
					if (named && has(columns.get(i), column.getName())) {
						// A second table with the same column makes the name ambiguous.
						if (found != null) {
							throw new SqlException("Column Ambiguous Exception", "Column " + column.getName() + " is in more than one table.");
						}
						found = t;
					}
				}
				// A column that no table lists is not an error; it is left for later stages.
				if (found == null) {
					return e;
				}
				// The new column keeps the old alias and is marked resolved so later passes skip
				// it.
				ObjectIdField bound = ObjectIdField.of(found, column.getName());
				bound.alias = column.alias;
				bound.resolved = true;
				return bound;
			}
		}.visitStatement(block);
	}

	private static boolean has(MetadataObject[] columns, String name) {
		// Null metadata counts as a table with no known columns.
		for (MetadataObject c : columns == null ? new MetadataObject[0] : columns) {
			if (PlatformInfo.equalsIgnoreCase(c.getName(), name)) {
				return true;
			}
		}
		return false;
	}
}
