package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Writes column metadata for vault components.
 */
public class ColumnMetadataWriter extends BaseProcedure implements
		WorkflowAction {
	private final ServiceRecord request;
	private final TypeInfo typeInfo;
	private final String schemaName;
	private final String catalogName;
	private final ServiceContext settings;
	/**
	 * Column lists keyed by lower-cased component name; filled by processRow and shared with later
	 * calls through the metadata cache.
	 */
	private Hashtable<String, ArrayList<ColumnDef>> componentColumns = new Hashtable<String, ArrayList<ColumnDef>>();
	private final ActionContext writer;

	/**
	 * Creates a metadata Writer
	 * 
	 * @param writer
	 * @param c
	 * @param con
	 */
	public ColumnMetadataWriter(ActionContext writer, ServiceRecord c,
			ServiceContext con) {
		super();
		this.settings = con;
		this.writer = writer;
		this.request = c;
		schemaName = con.getSchemaName();
		catalogName = con.getCatalogName();
		typeInfo = con.getTypeInfo();
	}

	/**
	 * Provides column metadata for the given table
	 * 
	 * @param table
	 * @throws ProcedureException
	 */
	@SuppressWarnings("unchecked")
	public void writeTable(TableInfo table) throws ProcedureException {

		boolean isSubcomponent = false;
		MetadataCache sCache = MetadataProvider.getCache(writer);
		// The cache holds columns collected by earlier requests, so one service call can serve
		// several tables.
		Object obj = MetadataProvider.getValue(sCache, "tablecolumnslist");
		String key = table.getName().toLowerCase();
		if (obj != null) {
			componentColumns = (Hashtable<String, ArrayList<ColumnDef>>) obj;
			// Calls the service only when the cached map has no entry for this table.
			if (!componentColumns.containsKey(key))
				writeSettings(table.getProperty("other:metadataurl"));
		} else {
			writeSettings(table.getProperty("other:metadataurl"));
		}

		if (componentColumns != null) {
			isSubcomponent = StringUtil.toBoolean(table.getProperty("other:issubcomponent"),
					false);
			// Every table gets the Name key column first, before its other columns.
			writeKeyColumn(table, "Name");
			writeColumns(componentColumns.get(key), table, isSubcomponent);
			// Each entry is removed after use, so a table's columns are written only once per
			// fetch.
			componentColumns.remove(key);
			MetadataProvider.putValue(sCache, "tablecolumnslist",
					(Object) componentColumns);
		}

		// An emptied map is dropped from the cache so the next table fetches again.
		if (componentColumns == null || componentColumns.size() == 0)
			MetadataProvider.putValue(sCache, "tablecolumnslist", null);

	}

	/**
	 * writes the key column for the given table
	 * 
	 * @param table
	 * @param colname
	 * @throws ProcedureException
	 */
	private void writeKeyColumn(TableInfo table, String colname)
			throws ProcedureException {
		writer.setValue("TableName", table.getName());
		writer.setValue("Description", "This is the key column of the component");
		writer.setValue("ColumnName", colname);
		writer.setValue("DataTypeName", "string");
		// Key columns always report size 2000.
		writer.setValue("ColumnSize", "2000");
		writer.setValue("other:internalname", colname.toLowerCase());
		writer.setValue("BaseSchemaName", schemaName);
		writer.setValue("BaseCatalogName", catalogName);
		writer.setValue("IsReadOnly", "true");
		writer.setValue("IsKey", "true");
		writer.setValue("IsStandardColumn", "true");
		// Only the ParentName column gets a References link to the parent's Name.
		if (StringUtil.equal(colname, "ParentName")) {
			String parentComponent = table.getProperty("other:parentcomponent");
			if (!StringUtil.isEmpty(parentComponent)) {
				String relatedColumn = parentComponent + "." + "Name";
				writer.setValue("References", relatedColumn);
			}
		}
		writer.commitRow();
	}

	/**
	 * writes Columns to the writer
	 * 
	 * @param columns
	 * @param table
	 * @throws ProcedureException
	 */
	private void writeColumns(ArrayList<ColumnDef> columns, TableInfo table,
			boolean isSubcomponent) throws ProcedureException {
		ColumnDef col;
		if (isSubcomponent) {
			// add additional key column for subcomponent
			writeKeyColumn(table, "ParentName");
			writeKeyColumn(table, "ParentLabel");
		}

		Iterator<ColumnDef> columnsIterator = columns.iterator();
		while (columnsIterator.hasNext()) {
			col = (ColumnDef) columnsIterator.next();
			int type = DataTypeMapper.toSqlType(col.getTypeName());
			writer.setValue("TableName", table.getName());
			writer.setValue("ColumnName", col.getName());
			writer.setValue("DataTypeName", col.getTypeName());
			// Size is never below 2000; a 50 becomes 2000, a 4000 stays 4000.
			writer.setValue("ColumnSize", StringUtil.valueOf(Math.max(col.getSize(), 2000)));
			writer.setValue("NumericPrecision", StringUtil.valueOf(typeInfo.getPrecision(type)));
			writer.setValue("NumericScale", StringUtil.valueOf(typeInfo.getScale(type)));
			{
				writer.setValue("other:internalname", col.getName().toLowerCase());
			}
			writer.setValue("BaseSchemaName", schemaName);
			writer.setValue("BaseCatalogName", catalogName);
			writer.setValue("Description", col.getName());
			writer.setValue("IsReadOnly", "true");
			writer.setValue("IsStandardColumn", "true");
			if (isSubcomponent && StringUtil.equal(col.getName(), "Name"))
				writer.setValue("IsKey", "true");
			writer.commitRow();
		}
	}

	/**
	 * Builds a settings object and issues a vault service request
	 * 
	 * @param urlStr
	 * @throws ProcedureException
	 */
	private void writeSettings(String urlStr) throws ProcedureException {
		// prepare has to run first because it sets up opSettings.
		super.prepare((ActionContext) writer);
		opSettings.setUrl(urlStr);
		opSettings.addRootPath("/json/data/attributes/");
		opSettings.addRootPath("/json/data/sub_components/");
		opSettings.addRootPath("/json/data/sub_components/attributes/");
		opSettings.addColumnPath("parentComponentName", "/json/data/name");
		opSettings.addColumnPath("subComponentName",
				"/json/data/sub_components/name");
		for (String path1 : VaultConstants.jsonErrorMessagePaths) {
			opSettings.addErrorPath(path1);
		}
		for (String path2 : VaultConstants.jsonErrorMessagePaths) {
			opSettings.addErrorMessagePath(path2);
		}
		opSettings.setMethod("get");
		writer.setObject("OpSettings",opSettings);
		VaultResponseHandler rh = new VaultResponseHandler ();
	    // Pagination is skipped and missing paths are allowed, so one get returns the whole
	    // component tree.
	    rh.setSkipPagination(true);
	    rh.setAllowMissing(true);
		// Each returned row comes back through processRow on this object.
		writer.execute(rh, this.request, this);
	}

	private ColumnDef buildColumn(ServiceRecord c, boolean isSubcomponent)
			throws ProcedureException {
		// Top-level attributes are read with an attributes. prefix; subcomponent rows are read
		// without one.
		String colPrefix = (isSubcomponent) ? "" : "attributes.";
		String name = c.get(colPrefix + "name");
		String type = c
				.get(colPrefix + "type");
		// Missing type defaults to string and missing length to 2000.
		type = StringUtil.valueOrDefault(type, "string");
		type = QueryUtils.mapColumnType(type.toLowerCase(), null, null);
		type = DataTypeMapper.normalizeName(type);
		String length = StringUtil.valueOrDefault(c.get(
				colPrefix + "max_length"), "2000");
		ColumnDef col = new ColumnDef(name);
		col.setDescription("No description available");
		col.setTypeName(type);
		col.setSize(StringUtil.toInt(length));

		return col;
	}

	/**
	 * performs callBack for each row returned while building Service Request
	 */
	public void processRow(ServiceRecord request) throws ProcedureException {
		 // Rows with no subcomponent name are filed under the parent component, the rest under
		 // their subcomponent name.
		 if (StringUtil.isEmpty( request
					.get("subcomponentname"))) {
			// Throws NullPointerException if parentcomponentname is absent.
			String pName = request
					.get("parentcomponentname").toLowerCase();
			ColumnDef col = buildColumn(request, true);
			ArrayList<ColumnDef> columns = componentColumns.get(pName);
			if (columns == null) {
				columns = new ArrayList<ColumnDef>();
				componentColumns.put(pName, columns);
			}
			columns.add(col);

		} else {
			String sName = request.get(
					"subComponentName").toLowerCase();
			ColumnDef col = buildColumn(request, false);
			ArrayList<ColumnDef> columns = componentColumns.get(sName);
			if (columns == null) {
				columns = new ArrayList<ColumnDef>();
				componentColumns.put(sName, columns);
			}
			columns.add(col);
		} 
	}
}
