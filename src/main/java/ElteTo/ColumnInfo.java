package ElteTo;

import java.util.List;

/**
 * A column of a result: what a cursor tells of each column it returns. Its position, table and
 * column, type, sizes, flags, default and allowed values; name and label come from the subclass.
 */
public abstract class ColumnInfo {

	protected final int index;
	protected final String tableName;
	protected final String columnName;
	protected final String otherItem;
	protected final String keyword;
	protected final int precision;
	protected final int scale;
	protected final int size;
	protected final int optional;
	protected final int hidden;
	/** The flags of ItemFlags.combine. */
	protected final int flags;
	protected final String typeName;
	protected final String defaultValue;
	/** The allowed values as name and value pairs. */
	protected final FallbackStringMap valueMap;

	protected ColumnInfo(int index, String tableName, String columnName, String otherItem, String keyword, int precision,
			int scale, int size, int optional, int hidden, boolean mandatory, boolean disabled, boolean flag10, boolean rule,
			boolean read, boolean edited, boolean locked, String typeName, String defaultValue, List<String> values) {
		// The seven booleans are packed into one int, whose bits the is* getters test.
		this(index, tableName, columnName, otherItem, null, keyword, null, precision, scale, size, optional, hidden,
				ItemFlags.combine(mandatory, disabled, flag10, rule, read, edited, locked), typeName, defaultValue,
				FallbackStringMap.of(values));
	}

	/** The name and label slots are for subclasses that keep none of their own; they are not kept here. */
	protected ColumnInfo(int index, String tableName, String columnName, String otherItem, String name, String keyword,
			String label, int precision, int scale, int size, int optional, int hidden, int flags, String typeName,
			String defaultValue, FallbackStringMap values) {
		this.index = index;
		this.tableName = tableName;
		this.columnName = columnName;
		this.otherItem = otherItem;
		this.keyword = keyword;
		this.precision = precision;
		this.scale = scale;
		this.size = size;
		this.optional = optional;
		this.hidden = hidden;
		this.flags = flags;
		this.typeName = typeName;
		this.defaultValue = defaultValue;
		// Never null, so getValues and getProperty need no check.
		this.valueMap = values == null ? FallbackStringMap.EMPTY : values;
	}

	public int getIndex() {
		return index;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getOtherItem() {
		return otherItem;
	}

	public String getKeyword() {
		return keyword;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getSize() {
		return size;
	}

	public int getOptional() {
		return optional;
	}

	public int getHidden() {
		return hidden;
	}

	public boolean isMandatory() {
		return (flags & ItemFlags.MANDATORY) != 0;
	}

	public boolean isDisabled() {
		return (flags & ItemFlags.DISABLED) != 0;
	}

	public boolean isFlag10() {
		return (flags & ItemFlags.FLAG10) != 0;
	}

	public boolean isRule() {
		return (flags & ItemFlags.RULE) != 0;
	}

	public boolean isRead() {
		return (flags & ItemFlags.READ) != 0;
	}

	public boolean isEdited() {
		return (flags & ItemFlags.EDITED) != 0;
	}

	public boolean isLocked() {
		return (flags & ItemFlags.LOCKED) != 0;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public List<String> getValues() {
		return valueMap.toList();
	}

	/** The java.sql.Types code of the type name: a JDBC type name or a number; VARCHAR for any other. */
	public int getDataType() {
		// A number such as -5 is taken as the code itself.
		if (typeName != null && typeName.matches("-?\\d+")) {
			return Integer.parseInt(typeName);
		}
		try {
			// Names match without case, so varchar gives 12; a null type name reads as NULL and
			// gives Types.NULL, 0.
			return java.sql.JDBCType.valueOf(String.valueOf(typeName).toUpperCase()).getVendorTypeNumber();
		} catch (IllegalArgumentException e) {
			// A name JDBCType does not know, such as string, gives VARCHAR.
			return java.sql.Types.VARCHAR;
		}
	}

	public int getMaxLength() {
		// The maximum length is the size.
		return size;
	}

	/** The column's property of the name, from its name and value pairs. */
	public String getProperty(String name) {
		return valueMap.lookup(name);
	}

	public String getAttribute(String name) {
		// An attribute and a property are the same lookup.
		return getProperty(name);
	}

	/** Whether the column is a key of its table, as its IsKey property says. */
	public boolean isKey() {
		// A missing or unreadable IsKey reads as false.
		return PlatformInfo.toBoolean(getProperty("IsKey"), false);
	}

	/** The kind of binary column, attribute subtype: 3 for one that holds a reference to its data. */
	public int getSubtype() {
		String s = getProperty("subtype");
		// Only digits count; a missing or other subtype gives 0.
		return s != null && s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	public abstract String getName();

	public abstract String getLabel();

	public abstract ColumnInfo copy();
}
