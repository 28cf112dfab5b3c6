/*
 * Builds insert requests with InsertRequest.Builder and sends each through a new InsertExecutor
 * that wraps the given SqlWriter and a fresh DataRow. insertObjectRecords sends two requests in a
 * row: a columns-only request, then a values request. insertColumns and insertRow are separate
 * calls that send the header and the row values of a VersionRecord. Column names are picked by
 * PlatformInfo.coalesce between the column's "other:internalname" property and its plain name.
 * Values pass through formatValue, which keys on the java.sql.Types code. For the target table
 * "DocumentVersions", version_id becomes three columns and three values.
 */
package ElteTo;

import java.sql.Types;
import java.util.ArrayList;

public class DocumentInserter {
    public static void insertObjectRecords(final SqlWriter csvWriter, final RowList<ObjectRecord> objectRecords, final ResultSetMetadata tableMetadata) throws SqlException {
        InsertExecutor insertExecutor = new InsertExecutor(csvWriter, DataRowFactory.create());
        // One builder is reused for both requests; only the columnsOnly flag and the lists change
        // between them.
        InsertRequest.Builder builder = InsertRequest.Builder.create().setColumnsOnly(true).setOperation(InsertRequest.Operation.INSERT);

        ArrayList<String> internalColumnNames = new ArrayList<>();
        for (ObjectRecord objectRecord : objectRecords) {
            String userName = objectRecord.getName();

            // The internal name is looked up in tableMetadata by the record's name, once for each
            // record, in record order.
            String internalName = tableMetadata.getColumn(objectRecord.getName()).getProperty("other:internalname");
            internalColumnNames.add(PlatformInfo.coalesce(internalName, userName));
        }

        builder.setColumns(internalColumnNames);
        // The first request carries only the column list.
        insertExecutor.execute(builder.build());

        // Switching the flag off makes the next build a values request over the same columns.
        builder.setColumnsOnly(false);

        // Each ObjectIdField record gives the value under its column: a NULL, or a value that is
        // not a literal, is sent empty.
        builder.setColumns(internalColumnNames);

        ArrayList<Object> literalValues = new ArrayList<>();
        for (ObjectRecord objectRecord : objectRecords) {
            if (!(objectRecord instanceof ObjectIdField)) {
                continue;
            }
            Expression expression = objectRecord.getExpression();
            // A value counts only if the expression is a literal whose type is not NULL; otherwise
            // "" is added, so each ObjectIdField record still fills one position.
            boolean value = expression.isLiteral() && expression.getValue().getType() != DataType.NULL;
            literalValues.add(value ? formatValue(expression.getValue().getString(""), tableMetadata.getColumnType(objectRecord.getName())) : "");
        }
        builder.setValues(literalValues);

        insertExecutor.execute(builder.build());
    }

    /**
     * Sends an insert request that carries only the column names of the
     * given record.
     */
    public static void insertColumns(final SqlWriter csvWriter, final VersionRecord objectRecord, final String targetTable) throws SqlException {
        InsertExecutor insertExecutor = new InsertExecutor(csvWriter, DataRowFactory.create());

        // The DocumentVersions case changes both this header and insertRow, and the two must stay
        // in step.
        boolean docversion = PlatformInfo.equalsText(targetTable, "DocumentVersions");

        ArrayList<String> internalColumnNames = new ArrayList<>();
        for (ColumnInfo targetColumn : objectRecord.columns) {
            String columnName = targetColumn.getProperty("other:internalname");

            // version_id expands to id, major_version_number__v and minor_version_number__v, in
            // the order insertRow adds the three parts from parseVersionId.
            if (docversion && PlatformInfo.equalsText(columnName, "version_id")) {
                internalColumnNames.add("id");
                internalColumnNames.add("major_version_number__v");
                internalColumnNames.add("minor_version_number__v");
            } else if (!PlatformInfo.equalsText(targetColumn.getName(), "ExternalIdColumn"))
                internalColumnNames.add(PlatformInfo.coalesce(columnName, targetColumn.getName()));
        }

        insertExecutor.execute(InsertRequest.Builder.create().setOperation(InsertRequest.Operation.INSERT).setColumnsOnly(true).setColumns(internalColumnNames).build());
    }

    /**
     * Sends an insert request with the values of one row. The column at the
     * given index is left out of the values.
     */
    public static void insertRow(final SqlWriter csvWriter, final ResultRow sourceRow, final VersionRecord objectRecord, final int i, final String targetTable) throws SqlException {
        InsertExecutor insertExecutor = new InsertExecutor(csvWriter, DataRowFactory.create());

        boolean docversion = PlatformInfo.equalsText(targetTable, "DocumentVersions");
        ArrayList<String> values = new ArrayList<>();
        // j indexes sourceColumns and columns in parallel, so columns needs at least as many
        // entries as sourceColumns.
        for (int j = 0; j < objectRecord.sourceColumns.length; ++j) {
            int sourceIndex = sourceRow.indexOf(objectRecord.sourceColumns[j]);

            int columnType = objectRecord.columns[j].getDataType();
            // The source column found at row index i is skipped; every other column adds one
            // value, or three for version_id.
            if (sourceIndex != i) {

                if (docversion && PlatformInfo.equalsText(objectRecord.columns[j].getName(), "version_id")) {
                    // The raw value is formatted with the column's type first, then split, and
                    // parts 0, 1 and 2 are added in order.
                    String[] versionIds = QueryUtils.parseVersionId(formatValue(sourceRow.getString(sourceIndex), columnType));
                    values.add(versionIds[0]);
                    values.add(versionIds[1]);
                    values.add(versionIds[2]);
                } else
                    values.add(formatValue(sourceRow.getString(sourceIndex), columnType));
            }
        }

        ArrayList<String> columnNames = new ArrayList<>();
        // These names come from every column, with no skipping and no version_id expansion.
        for (ColumnInfo customColumn : objectRecord.columns) {
            columnNames.add(PlatformInfo.coalesce(customColumn.getProperty("other:internalname"), customColumn.getName()));
        }

        insertExecutor.execute(InsertRequest.Builder.create().setOperation(InsertRequest.Operation.INSERT).setColumnsOnly(false).setColumns(columnNames).setValues(values).build());
    }

    /**
     * Formats date and timestamp values with fixed patterns and lowercases
     * boolean values; other values are returned unchanged.
     */
    private static String formatValue(String value, int fieldType) throws SqlException {
        // A null value stays null, whatever the type.
        if (value == null)
            return null;
        // DATE and TIMESTAMP values are parsed by DateValue.parse and rewritten with fixed
        // patterns; the timestamp pattern adds milliseconds and a zone offset.
        if (fieldType == Types.DATE)
            return DateValue.parse(value, false, true).format("yyyy-MM-dd");

        else if (fieldType == Types.TIMESTAMP)
            return DateValue.parse(value, false, true).format("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        else if (fieldType == Types.BOOLEAN)
            return value.toLowerCase();

        return value;
    }
}
