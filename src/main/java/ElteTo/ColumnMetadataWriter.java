/*
 * Writes one metadata row per column of a vault component into the workflow writer, fetching the
 * column lists from the vault service only when they are not already cached. writeTable reads a
 * map of lowercased component names to column lists from the metadata cache under
 * "tablecolumnslist". If that map is absent or lacks the table, writeSettings configures
 * opSettings and runs a GET request, and processRow sorts each returned row into componentColumns.
 * The table's key rows and column rows are then written, its entry is removed, and the rest of the
 * map goes back to the cache. When the map empties, the cache entry is set to null.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Writes column metadata for vault components.
 */
public class ColumnMetadataWriter extends WorkflowActionBase implements
		WorkflowAction {
	private final DataRow request;
	private final TypeInfo typeInfo;
	private final String schemaName;
	private final String catalogName;
	private final ServiceContext settings;
	/**
	 * Maps a lowercased component name to its columns; writeTable may swap this for the cached
	 * map, so processRow then adds into that shared instance.
	 */
	private Hashtable<String, ArrayList<ColumnDefinition>> componentColumns = new Hashtable<String, ArrayList<ColumnDefinition>>();
	private final WorkflowContext writer;

	/**
	 * Creates a metadata Writer
	 * 
	 * @param writer
	 * @param c
	 * @param con
	 */
	public ColumnMetadataWriter(WorkflowContext writer, DataRow c,
			ServiceContext con) {
		super();
		this.settings = con;
		this.writer = writer;
		this.request = c;
		schemaName = con.getSchema();
		catalogName = con.getCatalog();
		typeInfo = con.getTypeInfo();
	}

	/**
	 * Provides column metadata for the given table
	 * 
	 * @param table
	 * @throws SqlException
	 */
	@SuppressWarnings("unchecked")
	public void writeTable(TableDefinition table) throws SqlException {

		boolean isSubcomponent = false;
		MetadataCache sCache = MetadataProvider.getCache(writer);
		Object obj = MetadataProvider.getValue(sCache, "tablecolumnslist");
		// Lowercased so it matches the keys processRow stores, which are lowercased too.
		String key = table.getName().toLowerCase();
		if (obj != null) {
			// Adopts the cached map so that a fetch on a miss adds rows to the same object that is
			// later stored back.
			componentColumns = (Hashtable<String, ArrayList<ColumnDefinition>>) obj;
			if (!componentColumns.containsKey(key))
				writeSettings(table.getProperty("other:metadataurl"));
		} else {
			writeSettings(table.getProperty("other:metadataurl"));
		}

		if (componentColumns != null) {
			isSubcomponent = PlatformInfo.toBoolean(table.getProperty("other:issubcomponent"),
					false);
			writeKeyColumn(table, "Name");
			// A table with no fetched columns falls back to an empty list, so it still gets its
			// Name key row.
			writeColumns(componentColumns.getOrDefault(key, new ArrayList<ColumnDefinition>()), table, isSubcomponent);
			// Each table's columns are handed out once; storing the smaller map back lets later
			// tables reuse the remaining entries without another request.
			componentColumns.remove(key);
			MetadataProvider.putValue(sCache, "tablecolumnslist",
					componentColumns);
		}

		// Once every cached table has been written, the cache entry is cleared, so the next
		// writeTable call fetches again.
		if (componentColumns == null || componentColumns.size() == 0)
			MetadataProvider.putValue(sCache, "tablecolumnslist", null);

	}

	/**
	 * writes the key column for the given table
	 * 
	 * @param table
	 * @param colname
	 * @throws SqlException
	 */
	private void writeKeyColumn(TableDefinition table, String colname)
			throws SqlException {
		writer.setValue("TableName", table.getName());
		writer.setValue("Description", "This is the key column of the component");
		writer.setValue("ColumnName", colname);
		writer.setValue("DataTypeName", "string");
		writer.setValue("ColumnSize", "2000");
		writer.setValue("other:internalname", colname.toLowerCase());
		writer.setValue("BaseSchemaName", schemaName);
		writer.setValue("BaseCatalogName", catalogName);
		writer.setValue("IsReadOnly", "true");
		writer.setValue("IsKey", "true");
		writer.setValue("IsStandardColumn", "true");
		// Only the ParentName key row links back to the parent: with parent component "orders" it
		// references "orders.Name".
		if (PlatformInfo.equalsText(colname, "ParentName")) {
			String parentComponent = table.getProperty("other:parentcomponent");
			if (!PlatformInfo.isEmpty(parentComponent)) {
				String relatedColumn = parentComponent + "." + "Name";
				writer.setValue("References", relatedColumn);
			}
		}
		// Commits the values set above as one metadata row.
		writer.addRow();
	}

	/**
	 * writes Columns to the writer
	 * 
	 * @param columns
	 * @param table
	 * @throws SqlException
	 */
	private void writeColumns(ArrayList<ColumnDefinition> columns, TableDefinition table,
			boolean isSubcomponent) throws SqlException {
		ColumnDefinition col;
		// Subcomponent rows follow the Name row from writeTable with two more key rows, in the
		// order ParentName then ParentLabel.
		if (isSubcomponent) {
			// add additional key column for subcomponent
			writeKeyColumn(table, "ParentName");
			writeKeyColumn(table, "ParentLabel");
		}

		Iterator<ColumnDefinition> columnsIterator = columns.iterator();
		while (columnsIterator.hasNext()) {
			col = columnsIterator.next();
			// The SQL type code is used only to look up precision and scale in typeInfo.
			int type = DataTypeMapper.toSqlType(col.getTypeName());
			writer.setValue("TableName", table.getName());
			writer.setValue("ColumnName", col.getName());
			writer.setValue("DataTypeName", col.getTypeName());
			// The reported size is never below 2000: a size of 50 gives 2000, and 4000 stays 4000.
			writer.setValue("ColumnSize", PlatformInfo.toText(Math.max(col.getSize(), 2000)));
			writer.setValue("NumericPrecision", PlatformInfo.toText(typeInfo.getPrecision(type)));
			writer.setValue("NumericScale", PlatformInfo.toText(typeInfo.getScale(type)));
			{
				writer.setValue("other:internalname", col.getName().toLowerCase());
			}
			writer.setValue("BaseSchemaName", schemaName);
			writer.setValue("BaseCatalogName", catalogName);
			writer.setValue("Description", col.getName());
			writer.setValue("IsReadOnly", "true");
			writer.setValue("IsStandardColumn", "true");
			// In a subcomponent, a fetched column named Name is flagged as a key as well.
			if (isSubcomponent && PlatformInfo.equalsText(col.getName(), "Name"))
				writer.setValue("IsKey", "true");
			writer.addRow();
		}
	}

	/**
	 * Builds a settings object and issues a vault service request
	 * 
	 * @param urlStr
	 * @throws SqlException
	 */
	private void writeSettings(String urlStr) throws SqlException {
		// initialize has to run first because it sets up opSettings.
		super.initialize(writer);
		// The URL comes from the table's other:metadataurl property.
		opSettings.setUrl(urlStr);
		// Three root paths cover the parent's attributes, its subcomponents, and the
		// subcomponents' attributes, so one request yields rows for all of them.
		opSettings.addRootPath("/json/data/attributes/");
		opSettings.addRootPath("/json/data/sub_components/");
		opSettings.addRootPath("/json/data/sub_components/attributes/");
		// The column paths attach the parent and subcomponent names to each row; processRow uses
		// them to pick the grouping key.
		opSettings.addColumnPath("parentComponentName", "/json/data/name");
		opSettings.addColumnPath("subComponentName",
				"/json/data/sub_components/name");
		// The same path list is registered twice: once as error paths and once as error message
		// paths.
		for (String errorPath : VaultConstants.jsonErrorMessagePaths) {
			opSettings.addErrorPath(errorPath);
		}
		for (String errorPath : VaultConstants.jsonErrorMessagePaths) {
			opSettings.addErrorMessagePath(errorPath);
		}
		opSettings.setMethod("get");
		// The settings travel to the request as a writer attribute.
		writer.setAttribute("OpSettings",opSettings);
		VaultResponseHandler componentHandler = new VaultResponseHandler ();
	    componentHandler.setSkipPagination(true);
	    componentHandler.setAllowMissing(true);
		// Runs the request with this object passed along; returned rows reach processRow, which
		// fills componentColumns.
		writer.execute(componentHandler, this.request, this);
	}

	private ColumnDefinition buildColumn(DataRow c, boolean unprefixed)
			throws SqlException {
		// Rows of the parent component are read without a prefix; subcomponent rows with an
		// attributes. prefix.
		String colPrefix = (unprefixed) ? "" : "attributes.";
		// Parent rows hold name, type and max_length at the top level, while subcomponent rows
		// hold them under the attributes. prefix.
		String name = c.get(colPrefix + "name");
		String type = c
				.get(colPrefix + "type");
		type = PlatformInfo.coalesce(type, "string");
		// A missing type becomes "string" first; the type is lowercased, mapped to a column type,
		// then normalized.
		type = DataTypeMapper.normalizeName(QueryUtils.mapColumnType(type.toLowerCase(), null, null));
		String length = PlatformInfo.coalesce(c.get(
				colPrefix + "max_length"), "2000");
		ColumnDefinition col = new ColumnDefinition(name);
		col.setDescription("No description available");
		col.setTypeName(type);
		// A missing length becomes 2000. A non-numeric length gives 0, which writeColumns then
		// raises to 2000.
		col.setSize(PlatformInfo.toInt(length, 0));

		return col;
	}

	/**
	 * performs callBack for each row returned while building Service Request
	 */
	public void processRow(DataRow request) throws SqlException {
		 // A row with no subcomponent name holds one of the parent component's attributes and is
		 // filed under the parent's name.
		 if (PlatformInfo.isEmpty( request
					.get("subcomponentname"))) {
			String parentName = request
					.get("parentcomponentname").toLowerCase();
			ColumnDefinition col = buildColumn(request, true);
			ArrayList<ColumnDefinition> columns = componentColumns.get(parentName);
			if (columns == null) {
				columns = new ArrayList<ColumnDefinition>();
				componentColumns.put(parentName, columns);
			}
			columns.add(col);

		} else {
			// Otherwise the row is filed under the subcomponent's own name and read with the
			// attributes. prefix.
			String sName = request.get(
					"subComponentName").toLowerCase();
			ColumnDefinition col = buildColumn(request, false);
			ArrayList<ColumnDefinition> columns = componentColumns.get(sName);
			if (columns == null) {
				columns = new ArrayList<ColumnDefinition>();
				componentColumns.put(sName, columns);
			}
			columns.add(col);
		} 
	}
}
