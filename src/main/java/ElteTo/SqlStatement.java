package ElteTo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed SQL statement: its kind, the context it was parsed in, the table it is about and the
 * options given with it. Subclasses hold their own parts and copy them in copyFrom.
 */
public class SqlStatement implements Cloneable {

	protected ParseContext context;
	protected StatementType type;
	/** The table the statement is about, as written, and its name. */
	protected QualifiedName sourceName;
	protected String tableName;
	/** The WHERE condition, or null. */
	protected Condition where;
	/** Options given as name=value. */
	protected Map<String, String> options = new LinkedHashMap<>();

	public SqlStatement(ParseContext context) {
		this.context = context;
	}

	public SqlStatement(StatementType type, ParseContext context) {
		this.type = type;
		this.context = context;
	}

	public StatementType getType() {
		return type;
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	/** The table the statement reads first; null when it reads none. */
	public TableReference getTableRef() {
		// The base statement reads no table.
		return null;
	}

	public TableReference getTableReference() {
		return getTableRef();
	}

	/** The columns the statement gives back; none unless it is a query. */
	public RowList<ObjectRecord> getSelectList() {
		// A new empty list is returned on each call, so adding to it changes nothing.
		return new RowList<>();
	}

	/** The WHERE condition, or null. */
	public Condition getWhere() {
		return where;
	}

	/** The columns the statement writes, each with its value; none unless it writes any. */
	public RowList<ObjectRecord> getRows() {
		return new RowList<>();
	}

	/** The condition that filters the statement's rows, or null. */
	public Condition getFilter() {
		return where;
	}

	protected void copyFrom(SqlStatement rhs) {
		context = rhs.context;
		type = rhs.type;
		sourceName = rhs.sourceName;
		tableName = rhs.tableName;
		where = rhs.where;
		// Options are copied so the clone can change its own. context, sourceName and where stay
		// shared.
		options = new LinkedHashMap<>(rhs.options);
	}

	@Override
	public Object clone() {
		// This always builds a plain SqlStatement, so a subclass must override clone to keep its
		// type.
		SqlStatement copy = new SqlStatement(context);
		copy.copyFrom(this);
		return copy;
	}

	/** The statement's table as SQL text. */
	String target() {
		StringBuilder sb = new StringBuilder();
		// sourceName must be set. Null parts are skipped; schema s with name t gives quote(s) +
		// "." + quote(t).
		for (String part : new String[] {sourceName.getCatalog(), sourceName.getSchema(), sourceName.getName()}) {
			if (part != null) {
				sb.append(sb.length() > 0 ? "." : "").append(ObjectIdField.quote(part));
			}
		}
		return sb.toString();
	}

	/** " WHERE condition", or nothing. */
	String whereText() {
		// The condition's text comes from its toString.
		return where == null ? "" : " WHERE " + where;
	}

	/** Shows the visitor the statement's parts; a statement with none shows nothing. */
	public void accept(ItemVisitor visitor) throws Exception {
	}
}
