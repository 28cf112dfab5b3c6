package ElteTo;

/**
 * A name with its catalog and schema, each possibly null.
 */
final class QualifiedName {

	private final String catalog;
	private final String schema;
	private final String name;

	private QualifiedName(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public static QualifiedName of(String catalog, String schema, String name) {
		return new QualifiedName(catalog, schema, name);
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

	/** The parts that are set, each in the quote character, joined by dots. */
	public String toQuotedString(char quote) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] {catalog, schema, name}) {
			if (part != null) {
				sb.append(sb.length() > 0 ? "." : "").append(quote).append(part.replace("" + quote, "" + quote + quote)).append(quote);
			}
		}
		return sb.toString();
	}

	/** The name as a query node for visitors. */
	public QueryNode asItem() {
		return QueryNode.builder(catalog, schema, name).build();
	}
}
