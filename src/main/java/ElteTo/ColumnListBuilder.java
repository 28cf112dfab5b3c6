package ElteTo;

import java.util.List;

/**
 * Builds the columns a block of schema rows describes: each row names a column (ColumnName) and
 * its type (DataTypeName, a java.sql.Types name; VARCHAR when not given).
 */
final class ColumnListBuilder {

	private ColumnListBuilder() {
	}

	/** The columns, as columns of the table (or procedure) named. */
	static ColumnInfo[] buildColumns(CursorContext context, String tableName, List<DataRow> schema) {
		// One column per schema row, in row order; an empty schema gives an empty array.
		ColumnInfo[] columns = new ColumnInfo[schema.size()];
		for (int i = 0; i < columns.length; i++) {
			DataRow row = schema.get(i);
			// String.valueOf turns a missing ColumnName into the text "null" instead of failing.
			String name = String.valueOf(row.get("ColumnName"));
			Object type = row.get("DataTypeName");
			columns[i] = new ItemRecord(i, tableName, name, null, name, null, name, 0, 0, 0, 0, 0, false, false, false, false, false, false, false,
					type == null ? "VARCHAR" : type.toString(), null, (List<String>) null);
		}
		return columns;
	}
}
