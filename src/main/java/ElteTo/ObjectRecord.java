package ElteTo;

/**
 * An item of a select list or a column of a query: it has a name and may have an alias. Every
 * expression node of a statement is one; the alias is written only in a select list.
 */
public abstract class ObjectRecord extends Expression {

	protected String alias;
	/** Whether the item has been bound to what it names. */
	protected boolean resolved;
	private ColumnBinding binding;

	/** A column's or function's name; other items give their SQL text. */
	public String getName() {
		// Subclasses with a real name override this. The default is the item's SQL text.
		return toString();
	}

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		// An empty alias counts as none, so list writes no "AS" for it.
		return alias != null && !alias.isEmpty();
	}

	/** The item's data type; the parser knows none, so it is null until a type is given. */
	public Object getType() {
		return null;
	}

	/** What the item reads in a result, once a cursor has bound it. */
	public ColumnBinding getBinding() {
		return binding;
	}

	public void setBinding(ColumnBinding binding) {
		this.binding = binding;
	}

	/** The expression the item stands for, such as the value a SET assigns a column; null when none. */
	public Expression getExpression() {
		return null;
	}

	/** The index of the column among its table's columns; -1 when it is no column of a table. */
	public int getFieldId() {
		return -1;
	}

	/** The column the item names; null when it is not a column. */
	public String getColumnName() {
		return null;
	}

	/** The name of the table the item is read from; null when it names none. */
	public String getTableName() {
		return null;
	}

	public boolean isResolved() {
		return resolved;
	}

	/** The table the item is read from; null when it names none. */
	public TableReference getTable() {
		return null;
	}

	/** The SQL text of each item, with its alias, joined by commas. */
	static String list(java.util.List<?> items, boolean aliases) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			// The comma goes before each item except the first, e.g. "a, b".
			sb.append(sb.length() > 0 ? ", " : "").append(item);
			if (aliases && item instanceof ObjectRecord && ((ObjectRecord) item).hasAlias()) {
				// The alias goes through the same quoting as names: "total sum" becomes AS `total
				// sum`.
				sb.append(" AS ").append(ObjectIdField.quote(((ObjectRecord) item).alias));
			}
		}
		return sb.toString();
	}
}
