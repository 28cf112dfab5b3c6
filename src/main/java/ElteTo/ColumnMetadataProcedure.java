/*
 * Builds column metadata rows for a table. execute configures the request, then buildMetadata
 * gathers columns from the subclass's loadRows and from parsed definitions, optionally requests
 * custom fields, and writes one result row per collected column. Columns accumulate in columnList.
 * writeColumnMetadata fills in default table, schema and catalog names for each column before
 * copying its attributes into results.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class ColumnMetadataProcedure extends WorkflowActionBase implements  WorkflowAction, ActionCallback {
	protected ArrayList<ColumnDefinition> columnList = new ArrayList<ColumnDefinition>();
	protected boolean includeCustomFields;
	@Override
	public String getName() {
		return null;
	}
	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		buildMetadata();
	}
	public void initialize(WorkflowContext context) throws SqlException {
		super.initialize(context);
		// Custom fields are included unless the connection's IncludeCustomFields property says
		// otherwise. The request defaults to the get method on the root path.
		includeCustomFields = PlatformInfo.toBoolean(connection.getProperty("IncludeCustomFields"), true);
		httpMethod = "get";
		path = "/";
	}
	public void buildMetadata() throws SqlException {
		loadRows();
		readColumnDefinitions();
		// The custom field call reuses the shared request object, so its URL, result path and
		// method are set just before the call.
		if(includeCustomFields) {
			request.setUrl(url);
			request.setResultPath(path);
			request.setMethod(httpMethod);
			loadCustomFields(client, metadata, this, request);
		}
		prepareResultSet();
	}
	public abstract void loadRows() throws SqlException;
	public void readColumnDefinitions() throws SqlException {
		// The definition text is looked up by lowercased table name. The base newPropertyTable
		// returns an empty table, so nothing is found unless a subclass overrides it.
		String column = (String) newPropertyTable().get(tableName.toLowerCase());
		if(!PlatformInfo.isEmpty(column)) {
			// Any failure while parsing ends the loop silently and keeps the columns already
			// added.
			try {
				DefinitionParser reader = new DefinitionParser(connection, null);
				PropertyBag[] props = reader.getEntries(reader.parse(column));
				for(PropertyBag prop : props) {
					String type = prop.get("info:type");
					// Only entries typed data or input, in any letter case, become columns;
					// entries with no type are skipped.
					if(type == null || !type.equalsIgnoreCase("data") && !type.equalsIgnoreCase("input")) {
						continue;
					}
					ColumnDefinition col = new ColumnDefinition(prop.get("info:name"), tableName, connection.getSchema(), connection.getCatalog());
					col.setCustom(true);
					applyColumnAttributes(prop, col);
					columnList.add(col);
				}
			}
			catch(Exception ignore) {}
		}
	}
	/**
	 * Copies each info: and other: attribute onto the column, with a default when it is absent,
	 * such as string for datatype and -1 for columnsize.
	 */
	public ColumnDefinition applyColumnAttributes(PropertyBag entry, ColumnDefinition column) throws SqlException {
		column.key = PlatformInfo.toBoolean(entry.get("info:iskey"), false);
		column.dataType = PlatformInfo.coalesce(entry.get("info:datatype"), "string");
		column.description = PlatformInfo.coalesce(entry.get("info:description"), "");
		column.filterable = PlatformInfo.toBoolean(entry.get("info:filterable"), false);
		column.internalName = PlatformInfo.coalesce(entry.get("other:internalname"), "");
		column.filterName = PlatformInfo.coalesce(entry.get("other:filtername"), "");
		column.aggregate = PlatformInfo.coalesce(entry.get("other:aggregate"), "");
		column.columnSize = PlatformInfo.toInt(entry.get("info:columnsize"), -1);
		column.readOnly = PlatformInfo.toBoolean(entry.get("info:isreadonly"), false);
		column.required = PlatformInfo.toBoolean(entry.get("info:required"), false);
		column.otherRequired = PlatformInfo.toBoolean(entry.get("other:isrequired"), false);
		column.references = PlatformInfo.coalesce(entry.get("info:references"), "");
		StringBuilder values = new StringBuilder();
		// Repeated info:value entries are joined with commas, so A and B become A,B. Values are
		// set only when at least one exists.
		for(int x = 0; x < entry.count("info:value"); ++x) {
			if(x > 0) {
				values.append(",");
			}
			values.append(entry.getAt("info:value", x));
		}
		if(values.length() > 0) {
			column.setValues(values.toString());
		}
		column.columnType = PlatformInfo.coalesce(entry.get("info:type"), "input");
		column.precision = PlatformInfo.coalesce(entry.get("info:precision"), "");
		column.scale = PlatformInfo.coalesce(entry.get("info:scale"), "");
		// Every other: key is also stored as an extra property, including keys already mapped to
		// dedicated fields above.
		String[] more = entry.findKeys("other:*");
		for(String key : more) {
			column.setOtherProperty(key, entry.get(key));
		}
		return column;
	}
	/**
	 * Returns a new empty table on each call.
	 */
	public Hashtable newPropertyTable() {
		return new Hashtable();
	}
	public void prepareResultSet() throws SqlException {
		PropertyBag rs = results.getRowSchema();
		// When there are columns and the row schema already has entries, its map and list are
		// replaced with empty ones before rows are written.
		if(this.columnList.size() > 0 && rs.hasEntries()) {
			rs.setMap(new HashMap());
			rs.setList(new Vector());
		}
		Iterator list = this.columnList.iterator();
		while(list.hasNext()) {
			ColumnDefinition col = (ColumnDefinition) list.next();
			writeColumnMetadata(col);
		}
	}
	public void writeColumnMetadata(ColumnDefinition column) throws SqlException {
		// A missing table, schema or catalog name falls back to the procedure's table and the
		// connection's schema and catalog.
		if(PlatformInfo.isEmpty(column.getTableName())) {
			column.setTableName(tableName);
		}
		if(PlatformInfo.isEmpty(column.getSchemaName())) {
			column.setSchemaName(connection.getSchema());
		}
		if(PlatformInfo.isEmpty(column.getCatalogName())) {
			column.setCatalogName(connection.getCatalog());
		}
		results.set("TableName", column.getTableName());
		results.set("BaseSchemaName", column.getSchemaName());
		results.set("BaseCatalogName", column.getCatalogName());
		results.set("IsKey", column.isKey() + "");
		results.set("IsReadOnly", column.isReadOnly() + "");
		// IsRequired is true when either info:required or other:isrequired was true.
		if(column.isRequired()) {
			results.set("IsRequired", column.isRequired() + "");
		}
		else {
			results.set("IsRequired", column.isOtherRequired() + "");
		}
		results.set("IsHidden", column.isHidden() + "");
		results.set("ColumnName", column.getColumnName());
		results.set("DataTypeName", column.getDataTypeName());
		results.set("IsPseudoColumn", column.isPseudoColumn() + "");
		results.set("other:internalname", column.getInternalName());
		results.set("other:filterable", column.isFilterable() + "");
		results.set("other:filtername", column.getFilterName());
		results.set("other:aggregate", column.getAggregate());
		results.set("Description", column.getDescription());
		results.set("Values", column.getValues());
		results.set("References", column.getReferences());
		results.set("NumericPrecision", column.getPrecision());
		results.set("NumericScale", column.getScale());
		// IsNullable, IsStandardColumn and ColumnSize are written only when set; a size of -1
		// means absent.
		if(column.getNullable() != null) {
			results.set("IsNullable", PlatformInfo.toText(column.getNullable()));
		}
		if(column.getStandardColumn() != null) {
			results.set("IsStandardColumn", PlatformInfo.toText(column.getStandardColumn()));
		}
		if(column.getColumnSize() > -1) {
			results.set("ColumnSize", column.getColumnSize() + "");
		}
		// Extra properties are written after the fixed fields, each under its own key.
		Enumeration keys = column.getOtherProperties().keys();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			results.set(key, (String) column.getOtherProperties().get(key));
		}
		// Each column produces exactly one row.
		results.addRow();
	}
}
