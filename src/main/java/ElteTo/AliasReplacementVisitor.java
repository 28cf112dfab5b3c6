package ElteTo;

import java.util.List;

/**
 * Replaces an alias that a select list uses in a later item of the same list by the item it names:
 * SELECT a + 1 AS x, x * 2 becomes SELECT a + 1 AS x, (a + 1) * 2. A name that is a column of a
 * table the query reads, as the metadata says, stays a column.
 */
final class AliasReplacementVisitor extends QueryRewriter {

	AliasReplacementVisitor(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) {
		replaceAliases(statement, client, context);
	}

	public void replaceAliases(SqlStatement statement, MetadataClient client, VisitContext context) {
		for (SelectStatement block : StatementCursor.blocks(statement)) {
			RowList<ObjectRecord> items = block.getSelectList();
			// This starts at 1 because an item can only use aliases of the items before it. A
			// reference to a later alias stays a column.
			for (int i = 1; i < items.size(); i++) {
				List<ObjectRecord> earlier = items.subList(0, i);
				Expression rewritten = ExpressionRewriter.rewrite(items.get(i), null, new ColumnMatcher() {
					@Override
					public boolean matches(Expression e, Expression alternate) {
						// Only unqualified names are candidates. A table-qualified name is always
						// a column.
						return e instanceof ObjectIdField && ((ObjectIdField) e).getTable() == null && find(earlier, (ObjectIdField) e) != null
								&& !isColumn(block, client, ((ObjectIdField) e).getName());
					}

					@Override
					public Expression resolve(Expression e, Expression alternate) {
						// The copy keeps the rewritten item from sharing state with the earlier
						// one. Its alias is cleared so it is not aliased again inside the
						// expression.
						ObjectRecord copy = (ObjectRecord) find(earlier, (ObjectIdField) e).clone();
						copy.alias = null;
						return copy;
					}
				});
				// Only a changed item is replaced, and it keeps its own alias.
				if (rewritten != items.get(i)) {
					((ObjectRecord) rewritten).alias = items.get(i).alias;
					items.set(i, (ObjectRecord) rewritten);
				}
			}
		}
	}

	private static ObjectRecord find(List<ObjectRecord> items, ObjectIdField reference) {
		for (ObjectRecord item : items) {
			// Aliases match in any case, and the first earlier item with the alias wins.
			if (PlatformInfo.equalsIgnoreCase(item.getAlias(), reference.getName())) {
				return item;
			}
		}
		return null;
	}

	private boolean isColumn(SelectStatement block, MetadataClient client, String name) {
		// Without a metadata client no name counts as a column, so every alias match is replaced.
		if (client == null) {
			return false;
		}
		try {
			for (TableReference t : block.getTableList()) {
				// A table reference without a name contributes no columns.
				for (MetadataObject c : t.getName() == null ? new MetadataObject[0] : client.getObjects(t.getCatalog(), t.getSchema(), t.getName())) {
					if (PlatformInfo.equalsIgnoreCase(c.getName(), name)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// A metadata failure is recorded, and the name is kept as a column so nothing is
			// replaced.
			errors.add(e);
			return true;
		}
		return false;
	}
}
