package ElteTo;

/**
 * A named object of a query, such as a table or a schema, with its catalog and schema.
 */
public class QueryNode {

	private final String catalog;
	private final String schema;
	private final String name;
	/** The derived table whose query reads this node; null for a node of the statement itself. */
	private TableReference parent;

	protected QueryNode(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	/** The node of a table the query of a derived table reads, with that derived table as its parent. */
	public static QueryNode readIn(QueryNode table, TableReference derived) {
		// A new node with the same names; the given table is not changed.
		QueryNode node = new QueryNode(table.catalog, table.schema, table.name);
		node.parent = derived;
		return node;
	}

	/** Whether the node is read in the query of a derived table. */
	public boolean isNested() {
		return parent != null;
	}

	public TableReference getParent() {
		return parent;
	}

	/** Whether the node is a table of INFORMATION_SCHEMA (SCHEMATA, TABLES, COLUMNS). */
	public boolean isSystemTable() {
		// The schema name is compared ignoring case, and the table name must also pass
		// MetadataDriver's check.
		return PlatformInfo.equalsIgnoreCase("INFORMATION_SCHEMA", schema) && MetadataDriver.isSystemTable(name);
	}

	public static Builder builder(String catalog, String schema, String name) {
		return new Builder(catalog, schema, name);
	}

	/** Builds a query node. */
	public static class Builder {
		protected final String catalog;
		protected final String schema;
		protected final String name;

		Builder(String catalog, String schema, String name) {
			this.catalog = catalog;
			this.schema = schema;
			this.name = name;
		}

		/**
		 * A built node has no parent; only readIn gives one.
		 */
		public QueryNode build() {
			return new QueryNode(catalog, schema, name);
		}
	}
}
