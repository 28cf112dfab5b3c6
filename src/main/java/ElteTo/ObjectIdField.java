package ElteTo;

/**
 * A column by name, with the table (or its alias) it belongs to when one is given.
 */
public class ObjectIdField extends ObjectRecord {

	private TableReference table;
	private final String name;
	/** The value assigned to the column, in a SET or an INSERT row; null for none. */
	Expression value;
	/** The column's index in its table; -1 when not known. */
	int ordinal = -1;

	/** A column written as table.name; the qualifier may be a table's name or its alias. */
	public ObjectIdField(String table, String name) {
		// Text alone cannot tell a table's name from its alias, so the qualifier is stored as
		// both. getTableName and getTableAlias then both return it.
		this.table = table == null ? null : TableReference.builder(null, null, table).withAlias(table).build();
		this.name = name;
	}

	/** A column of the table (or its alias) with an alias, the value assigned to it and its index. */
	public ObjectIdField(String table, String name, String alias, Expression value, int ordinal) {
		this(table, name);
		this.alias = alias;
		this.value = value;
		this.ordinal = ordinal;
	}

	/** A column with the value assigned to it. */
	public ObjectIdField(String name, Value value) {
		this(null, name);
		this.value = value;
	}

	/** Each column with the value at its place. */
	static RowList<ObjectRecord> assign(RowList<ObjectIdField> columns, RowList<ObjectRecord> values) {
		RowList<ObjectRecord> assigned = new RowList<>();
		// Pairs stop at the shorter list, so extra columns or values are dropped. The ordinal is
		// the position in the list.
		for (int i = 0; i < columns.size() && i < values.size(); i++) {
			assigned.add(new ObjectIdField(columns.get(i).getTableAlias(), columns.get(i).getName(), null, values.get(i), i));
		}
		return assigned;
	}

	public int getOrdinal() {
		return ordinal;
	}

	/** The column of the table given. */
	static ObjectIdField of(TableReference table, String name) {
		ObjectIdField c = new ObjectIdField(null, name);
		// The reference is kept as given rather than rebuilt from a name, so its own alias
		// survives.
		c.table = table;
		return c;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Expression getExpression() {
		return value;
	}

	@Override
	public int getFieldId() {
		return ordinal;
	}

	@Override
	public TableReference getTable() {
		return table;
	}

	@Override
	public String getColumnName() {
		return name;
	}

	@Override
	public String getTableName() {
		return table == null ? null : table.getName();
	}

	public String getTableAlias() {
		return table == null ? null : table.getAlias();
	}

	@Override
	public String toString() {
		// "" and "*" are never quoted, so "t.*" stays as written.
		return (table == null ? "" : table.qualifier() + ".") + (name.isEmpty() || name.equals("*") ? name : quote(name));
	}

	/** A name in back quotes when it is not a plain word or a variable. */
	static String quote(String name) {
		// "order date" becomes `order date`, and a`b becomes `a``b`. Names such as @x or @@a.b
		// stay plain.
		return name.matches("[A-Za-z_][A-Za-z0-9_$]*|@@?[A-Za-z0-9_$.]+") ? name : "`" + name.replace("`", "``") + "`";
	}
}
