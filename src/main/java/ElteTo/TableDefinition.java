package ElteTo;

/**
 * A table of the catalogue: its name, catalog, schema and description, and its properties by name
 * (TableType, IsInsertable, other:endpoint, other:metadataurl and the like).
 */
public class TableDefinition {

	private final String name;
	private String catalog;
	private String schema;
	private String description;
	private final DataRow properties = new DataRow();

	public TableDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** A property by name, in any case; null when it has none. */
	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.set(name, value);
	}

	/** The catalogue row of the table: its names, TableType (TABLE unless set) and properties. */
	public DataRow toRow() {
		DataRow row = new DataRow();
		row.set("CatalogName", catalog);
		row.set("SchemaName", schema);
		row.set("TableName", name);
		// Set before the properties, so a TableType property replaces TABLE.
		row.set("TableType", "TABLE");
		row.set("Description", description);
		// Properties come last, so one named like a column above overrides it.
		for (String key : properties.names()) {
			row.set(key, properties.get(key));
		}
		return row;
	}
}
