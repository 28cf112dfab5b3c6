package ElteTo;

import java.util.List;

/**
 * A source of a FROM clause: a table, a derived table (a subquery), a table function, or joined
 * sources in parentheses; with its alias and the join that follows it, whose target may be
 * followed by the next join.
 */
public class TableReference extends QueryNode {

	/**
	 * Set directly by code in the package; the builder sets only the alias.
	 */
	String alias;
	SubQuery query;
	ProcedureStatement function;
	TableReference nested;
	JoinClause join;

	protected TableReference(String catalog, String schema, String name) {
		super(catalog, schema, name);
	}

	public String getAlias() {
		return alias;
	}

	/** The subquery of a derived table, else null. */
	public SubQuery getQuery() {
		return query;
	}

	public boolean isNested() {
		return nested != null;
	}

	/** The sources in parentheses, else null. */
	public TableReference getNested() {
		return nested;
	}

	public boolean hasJoin() {
		return join != null;
	}

	public JoinClause getJoin() {
		return join;
	}

	public static Builder builder(String catalog, String schema, String name) {
		return new Builder(catalog, schema, name);
	}

	/** This source and all it joins, parentheses opened, in order. */
	void collect(List<TableReference> sources) {
		// A nested source is replaced by its contents, so the list holds no parenthesised group
		// itself.
		if (nested != null) {
			nested.collect(sources);
		} else {
			sources.add(this);
		}
		// The join's target carries the next join, so the recursion walks the whole chain.
		if (join != null) {
			join.getTarget().collect(sources);
		}
	}

	/** How a column names this source: its alias, else its name. */
	String qualifier() {
		if (alias != null) {
			// An alias alone qualifies the column, with no schema.
			return ObjectIdField.quote(alias);
		}
		// The catalog is left out here, unlike in sourceText.
		return (getSchema() == null ? "" : ObjectIdField.quote(getSchema()) + ".") + ObjectIdField.quote(getName());
	}

	/** The source without the join that follows it. */
	String sourceText() {
		// The order is subquery, then function, then nested joins, then the qualified name.
		String text = query != null ? query.toString() : function != null ? function.toString()
				: nested != null ? "(" + nested + ")" : (getCatalog() == null ? "" : ObjectIdField.quote(getCatalog()) + ".")
						+ (getSchema() == null ? "" : ObjectIdField.quote(getSchema()) + ".") + ObjectIdField.quote(getName());
		return alias == null ? text : text + " " + ObjectIdField.quote(alias);
	}

	@Override
	public String toString() {
		// The join's text follows the source's, and it holds the next join in turn.
		return sourceText() + (join == null ? "" : join);
	}

	/** Builds a table reference. */
	public static class Builder extends QueryNode.Builder {
		private String alias;

		Builder(String catalog, String schema, String name) {
			super(catalog, schema, name);
		}

		public Builder withAlias(String alias) {
			this.alias = alias;
			return this;
		}

		@Override
		public TableReference build() {
			TableReference t = new TableReference(catalog, schema, name);
			// Only the alias is set; query, function, nested and join stay null, so the result is
			// a plain table.
			t.alias = alias;
			return t;
		}
	}
}
