/*
 * Keeps one column's metadata as plain fields. The name is fixed at construction, while its table,
 * schema and catalog can be set later, and subclasses fill the type, size and flags through the
 * protected fields. Several getters are pairs that read one field, such as getTypeName and
 * getDataTypeName, so either sees a change made by setTypeName. Properties without a field of
 * their own go into a name-to-value table.
 */
package ElteTo;

import java.util.Hashtable;

/**
 * A Vault column as a metadata row gives it: its names, type, size, flags and other:* properties.
 */
public class ColumnDefinition {

	/**
	 * The protected fields below have no setters here; a subclass fills them, and the getters
	 * return them as set.
	 */
	protected boolean key;
	/**
	 * A column whose type is never set reads as string.
	 */
	protected String dataType = "string";
	protected String description;
	protected boolean filterable;
	protected String internalName;
	protected String filterName;
	protected String aggregate;
	/** -1 when the size is unknown. */
	protected int columnSize = -1;
	protected boolean readOnly;
	protected boolean required;
	protected boolean otherRequired;
	protected String references;
	protected String columnType;
	protected String precision;
	protected String scale;
	/**
	 * Fixed at construction; getName and getColumnName both return it.
	 */
	private final String name;
	private String tableName;
	private String schemaName;
	private String catalogName;
	private boolean custom;
	private String values;
	private final Hashtable<String, String> otherProperties = new Hashtable<>();

	public ColumnDefinition(String name) {
		this.name = name;
	}

	public ColumnDefinition(String name, String tableName, String schemaName, String catalogName) {
		this(name);
		this.tableName = tableName;
		this.schemaName = schemaName;
		this.catalogName = catalogName;
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	/** Marks a column defined beside the Vault's own. */
	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public String getTypeName() {
		return dataType;
	}

	public String getDataTypeName() {
		return dataType;
	}

	public void setTypeName(String typeName) {
		this.dataType = typeName;
	}

	public int getSize() {
		return columnSize;
	}

	public int getColumnSize() {
		return columnSize;
	}

	/**
	 * Serves both getSize and getColumnSize, since both read columnSize; passing -1 marks the size
	 * unknown again.
	 */
	public void setSize(int size) {
		this.columnSize = size;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isOtherRequired() {
		return otherRequired;
	}

	/** Columns a definition gives are never hidden. */
	public boolean isHidden() {
		return false;
	}

	/** Columns a definition gives are real columns. */
	public boolean isPseudoColumn() {
		return false;
	}

	public String getInternalName() {
		return internalName;
	}

	public boolean isFilterable() {
		return filterable;
	}

	public String getFilterName() {
		return filterName;
	}

	public String getAggregate() {
		return aggregate;
	}

	/** The allowed values, comma-separated. */
	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getReferences() {
		return references;
	}

	public String getPrecision() {
		return precision;
	}

	public String getScale() {
		return scale;
	}

	/** Null: a definition does not say; a custom column is not a standard one. */
	public Boolean getNullable() {
		return null;
	}

	public Boolean getStandardColumn() {
		// Gives FALSE only for a custom column and null otherwise, never TRUE, so a column never
		// marked custom reads the same as an unknown one.
		return custom ? Boolean.FALSE : null;
	}

	public void setOtherProperty(String name, String value) {
		// Hashtable refuses a null name or value, so a property with no value must be left out
		// rather than set to null; a repeated name keeps the last value.
		otherProperties.put(name, value);
	}

	public Hashtable<String, String> getOtherProperties() {
		return otherProperties;
	}
}
