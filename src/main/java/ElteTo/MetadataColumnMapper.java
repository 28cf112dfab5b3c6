package ElteTo;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

/**
 * Maps query columns to the columns of the tables' metadata, by table name (lower case) and
 * column name, in the case the settings say. With a flexible schema an unknown column reads as
 * text.
 */
public class MetadataColumnMapper implements ColumnMapper {

	private final SettingsStore settings;
	private final Hashtable<String, ResultSetMetadata> schemas;
	private final boolean flexible;

	/** The query's columns are the ones mapped; it is given for mappers that read more of it. */
	public MetadataColumnMapper(SettingsStore settings, SqlStatement query, Hashtable<String, ResultSetMetadata> schemas, boolean flexible) {
		this.settings = settings;
		this.schemas = schemas;
		this.flexible = flexible;
	}

	@Override
	public ColumnInfo map(TableReference defaultTable, ObjectRecord column) {
		// A column naming its own table uses that table; otherwise the default.
		TableReference table = column.getTable() != null && column.getTable().getName() != null ? column.getTable() : defaultTable;
		String tableName = table == null ? null : table.getName();
		// Schemas are keyed in lower case, so the table name is lowered to match.
		ResultSetMetadata metadata = tableName == null ? null : schemas.get(tableName.toLowerCase());
		// With only one schema, an unknown or missing table name falls back to it.
		if (metadata == null && schemas.size() == 1) {
			metadata = schemas.values().iterator().next();
		}
		// The column name wins over the name when both are set.
		String name = column.getColumnName() != null ? column.getColumnName() : column.getName();
		// Column names match ignoring case unless the settings say otherwise; with no settings
		// they always do.
		ColumnInfo found = metadata == null ? null : metadata.find(name, settings != null && settings.getBoolean(DriverSetting.CaseSensitive, false));
		// With a flexible schema an unknown column reads as VARCHAR at index 0; otherwise the
		// answer is null.
		if (found == null && flexible) {
			found = new ItemRecord(0, tableName, name, null, name, null, name, 0, 0, 0, 0, 0, false, false, false, false, false, false, false,
					"VARCHAR", null, (List<String>) null);
		}
		return found;
	}
}
