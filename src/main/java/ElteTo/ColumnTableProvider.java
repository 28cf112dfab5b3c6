package ElteTo;

/**
 * SYSTABLECOLUMNS: the columns of the table named by the TableName input. A configuration
 * component's columns come from its component metadata (ColumnMetadataWriter); a table the driver
 * defines itself has those it defines (newPropertyTable); any other table's come from the field
 * metadata at its other:metadataurl, one row per field (ColumnMetadata).
 */
public class ColumnTableProvider extends ColumnMetadataProcedure {

	private ColumnMetadata columns;

	@Override
	public void loadRows() throws SqlException {
		TableDefinition table = MetadataProvider.resolveTable(connection, context.getString("TableName"), true);
		tableName = table.getName();
		// A configuration component's columns come from its metadata writer. The field-metadata
		// path below is skipped, and custom fields are not added.
		if (PlatformInfo.toBoolean(table.getProperty("other:iscomponent"), false)) {
			includeCustomFields = false;
			new ColumnMetadataWriter(context, context.createRequest(), connection).writeTable(table);
			return;
		}
		url = table.getProperty("other:metadataurl");
		// Custom fields can be added only when the table has a metadata URL. A false setting stays
		// false.
		includeCustomFields &= url != null;
		path = table.getProperty("other:metadatarepeatelement");
		DataRow settings = new DataRow();
		// The naming settings are passed through so the column rows are named as the context asks.
		for (String name : new String[] {"usedisplaynames", "usesimplenames", "columnnameslocale"}) {
			settings.set(name, context.getString(name));
		}
		settings.set("TableName", tableName);
		columns = new ColumnMetadata(context, settings, connection);
		columns.setCurrentName(table.getProperty("other:internalname"));
		columns.setQueryable(PlatformInfo.toBoolean(table.getProperty("other:queryable"), false));
		columns.setInsertable(PlatformInfo.toBoolean(table.getProperty("IsInsertable"), false));
		columns.setUpdateable(PlatformInfo.toBoolean(table.getProperty("IsUpdateable"), false));
	}

	/** The columns of the tables the driver defines itself, as definitions by lower-cased table name. */
	@Override
	public java.util.Hashtable newPropertyTable() {
		java.util.Hashtable<String, String> definitions = new java.util.Hashtable<>();
		try {
			// Keys are lower-cased, so a lookup must lower-case the table name too.
			MetadataProvider.definedTables().fields().forEachRemaining(t -> definitions.put(t.getKey().toLowerCase(), t.getValue().path("columns").toString()));
		} catch (SqlException e) {
			// This override declares no checked exceptions, so a failure to read the defined
			// tables is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return definitions;
	}

	/** One field of the table's metadata: its column's row. */
	@Override
	public void processRow(DataRow field) throws SqlException {
		// Order matters: describeColumn fills the outputs before addRow emits them, one row per
		// field.
		columns.describeColumn(field);
		context.addRow();
	}
}
