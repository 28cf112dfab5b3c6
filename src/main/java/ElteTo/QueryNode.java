package ElteTo;

/**
 * A named object of a query, such as a table or a schema, with its catalog and schema.
 */
public class QueryNode {

	private final String catalog;
	private final String schema;
	private final String name;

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

		public QueryNode build() {
			return new QueryNode(catalog, schema, name);
		}
	}
}
