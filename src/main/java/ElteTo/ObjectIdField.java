package ElteTo;

/**
 * A column by name, with the table (or its alias) it belongs to when one is given.
 */
public class ObjectIdField extends ObjectRecord {

	private final String table;
	private final String name;

	public ObjectIdField(String table, String name) {
		this.table = table;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getTableName() {
		return table;
	}

	@Override
	public String toString() {
		return (table == null ? "" : quote(table) + ".") + (name.isEmpty() || name.equals("*") ? name : quote(name));
	}

	/** A name in back quotes when it is not a plain word. */
	static String quote(String name) {
		return name.matches("[A-Za-z_][A-Za-z0-9_$]*") ? name : "`" + name.replace("`", "``") + "`";
	}
}
