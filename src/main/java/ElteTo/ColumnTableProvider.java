package ElteTo;

/**
 * SYSTABLECOLUMNS: the columns of the table named by the TableName input. A configuration
 * component's columns come from its component metadata (ColumnMetadataWriter); any other table's
 * from the field metadata at its other:metadataurl, one row per field (ColumnMetadata).
 */
public class ColumnTableProvider extends ColumnMetadataProcedure {

	private ColumnMetadata columns;

	@Override
	public void loadRows() throws SqlException {
		TableDefinition table = MetadataProvider.resolveTable(connection, context.getString("TableName"), true);
		tableName = table.getName();
		if (PlatformInfo.toBoolean(table.getProperty("other:iscomponent"), false)) {
			includeCustomFields = false;
			new ColumnMetadataWriter(context, context.createRequest(), connection).writeTable(table);
			return;
		}
		url = table.getProperty("other:metadataurl");
		path = table.getProperty("other:metadatarepeatelement");
		DataRow settings = new DataRow();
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

	/** One field of the table's metadata: its column's row. */
	@Override
	public void processRow(DataRow field) throws SqlException {
		columns.describeColumn(field);
		context.addRow();
	}
}
