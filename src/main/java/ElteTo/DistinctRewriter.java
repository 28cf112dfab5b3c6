/*
 * Visits statements and clears the distinct flag of a SELECT DISTINCT over one named table when a
 * selected column matches a unique index from the metadata client. Visits of other node kinds do
 * nothing.
 */
package ElteTo;

/**
 * Drops DISTINCT from a SELECT of one table whose select list holds a column that the metadata
 * says is unique: its rows are distinct already.
 */
final class DistinctRewriter implements ItemVisitor {

	private final MetadataClient metadata;

	DistinctRewriter(MetadataClient metadata) {
		this.metadata = metadata;
	}

	@Override
	public void visit(SqlStatement statement) throws SqlException {
		if (!(statement instanceof SelectStatement) || !((SelectStatement) statement).isDistinct()) {
			return;
		}
		SelectStatement s = (SelectStatement) statement;
		RowList<TableReference> tables = s.getTableList();
		// Joins, unnamed tables and table functions are left as they are.
		if (tables.size() != 1 || tables.get(0).getName() == null || tables.get(0).function != null) {
			return;
		}
		TableReference t = tables.get(0);
		IndexInfo[] indexes;
		try {
			indexes = metadata.getIndexes(t.getCatalog(), t.getSchema(), t.getName());
		} catch (Exception e) {
			throw Exceptions.wrap(e, ErrorCategory.SQL);
		}
		for (ObjectRecord item : s.getSelectList()) {
			for (IndexInfo index : indexes == null ? new IndexInfo[0] : indexes) {
				// Only a plain column (ObjectIdField) counts, matched to the index column by name
				// without regard to case. The first match ends the visit.
				if (item instanceof ObjectIdField && index.isUnique() && PlatformInfo.equalsIgnoreCase(index.getColumnName(), item.getName())) {
					s.distinct = false;
					return;
				}
			}
		}
	}

	@Override
	public void visit(QueryNode output) {
	}

	@Override
	public void visit(ObjectRecord output) {
	}

	@Override
	public void visit(Condition output) {
	}

	@Override
	public void visit(ClauseNode output) {
	}
}
