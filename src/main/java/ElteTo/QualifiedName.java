package ElteTo;

/**
 * A name with its catalog and schema, each possibly null, as written in a statement.
 */
final class QualifiedName extends QueryNode {

	private QualifiedName(String catalog, String schema, String name) {
		super(catalog, schema, name);
	}

	public static QualifiedName of(String catalog, String schema, String name) {
		return new QualifiedName(catalog, schema, name);
	}

	/** The parts that are set, each in the quote character, joined by dots. */
	public String toQuotedString(char quote) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] {getCatalog(), getSchema(), getName()}) {
			// Null parts are left out along with their dot, so a bare name has no leading dot.
			if (part != null) {
				// A quote inside a part is doubled: with '"' the name a"b is written "a""b".
				sb.append(sb.length() > 0 ? "." : "").append(quote).append(part.replace("" + quote, "" + quote + quote)).append(quote);
			}
		}
		return sb.toString();
	}

	/** The name as a query node for visitors. */
	public QueryNode asItem() {
		return this;
	}
}
