/*
 * Cursor over a query's result rows that turns each select-list item into a column descriptor and
 * binding and serves typed values for the current row. initialize must run before reading,
 * creating a column mapper if none was set and calling configureColumns; setRow must follow it,
 * since it reads the stored bindings. next, movePrevious and seek move rowIndex within the
 * subclass's row total; getObject and getValue both go through convertValue. At most one binary
 * stream is held open, tied to one row and column; reset, close or opening another stream closes
 * it.
 */
package ElteTo;

import java.io.InputStream;
import java.util.Hashtable;

public abstract class AbstractResultCursor extends BaseResultCursor {
    protected SqlStatement query;
    protected TableReference queryTable;
    protected RowList < ObjectRecord > columns;
    /**
     * Built once by setRow; an entry is non-null only for a column whose binding carries an
     * extension, and that column is then read from the bound DataRow by this name.
     */
    protected String[] columnNames;
    protected ColumnMapper columnMapper;
    /**
     * Current row, zero-based; -1 means before the first row, where reading a value is refused.
     */
    protected int rowIndex;
    protected boolean lazyLoad;
    /**
     * Set by setMaxRows and returned by getMaxRows; -1 until set or after close. next and seek do
     * not consult it.
     */
    private int rowCount;
    private BinaryOperation binaryOperation;
    private InputStream currentStream;
    /**
     * Row and column of the currently open stream, -1 when none, used to reject reading the same
     * cell's stream twice.
     */
    private int streamRowIndex;
    private int streamColumn;
    private Object[] streamBuffer;
    private DataRow rowValues;

    protected AbstractResultCursor(SettingsStore context, SqlStatement query) {
        super(context, null);
        this.query = query;
        // Without a query, table and columns stay null, so configureColumns sees zero columns.
        if (query != null) {
            this.queryTable = query.getTableRef();
            this.columns = query.getSelectList();
        } else {
            this.queryTable = null;
            this.columns = null;
        }
        this.rowCount = -1;
        this.rowIndex = -1;
        this.streamRowIndex = -1;
        this.streamColumn = -1;
        this.columnNames = null;
    }

    /**
     * A mapper given through setColumnMapper beforehand is kept; otherwise a MetadataColumnMapper
     * is built with FlexibleSchema defaulting to false.
     */
    public void initialize(Hashtable < String, ResultSetMetadata > schemas) throws Exception {
        if (this.columnMapper == null) {
            this.columnMapper = new MetadataColumnMapper(this.context, this.query, schemas, this.context.getBoolean(DriverSetting.FlexibleSchema, false));
        }
        configureColumns(this.columns);
        afterInitialize();
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setMaxRows(int count) {
        this.rowCount = count;
    }

    public void setColumnMapper(ColumnMapper mapper) {
        this.columnMapper = mapper;
    }

    /**
     * Column names are built only on the first call; later rows reuse them.
     */
    public void setRow(DataRow row) {
        this.rowValues = row;
        if (this.columnNames == null) {
            buildColumnNames();
        }
    }

    public Object getNullValue() {
        return null;
    }

    /**
     * Returns to the before-first position and closes the open stream.
     */
    public void reset(Object param) {
        this.rowIndex = -1;
        closeStream();
    }

    @Override
    public abstract int getRowTotal();

    /**
     * Steps back only from row 1 or later; from row 0 it returns false and stays there rather than
     * returning to before-first.
     */
    @Override
    public boolean movePrevious() throws Exception {
        if (this.rowIndex > 0) {
            this.rowIndex--;
            return true;
        }
        return false;
    }

    /**
     * Advances while a further row exists: with a total of 3, rowIndex goes 0, 1, 2 and the fourth
     * call returns false; with 0 rows the first call already returns false. The trace log shows
     * the current 1-based position before moving.
     */
    @Override
    public boolean next() throws Exception {
        int total = getRowTotal();
        if (this.logger != null && this.logger.getLevel() >= 6) {
            this.logger.log(6, LogCategory.CURSOR,
                "QueryRS.Cursor: {0} of {1}",
                Integer.valueOf(this.rowIndex + 1), Integer.valueOf(total));
        }
        if (this.rowIndex < total - 1) {
            this.rowIndex++;
            return true;
        }
        return false;
    }

    /**
     * Accepts -1 to return before the first row, up to total - 1; any other index throws, naming
     * the upper bound.
     */
    @Override
    public boolean seek(int index) throws Exception {
        int total = getRowTotal();
        if (index >= -1 && index < total) {
            this.rowIndex = index;
            return true;
        }
        throw Exceptions.create(ErrorCategory.CORE, "Index out of range: The index must be between -1 and {0}.",
            new Object[] {
                Integer.valueOf(total - 1)
            });
    }

    /**
     * Clears all state and closes any open stream before the base class closes.
     */
    @Override
    public void close() throws Exception {
        this.query = null;
        this.queryTable = null;
        this.columns = null;
        this.rowCount = -1;
        this.rowIndex = -1;
        this.rowValues = null;
        this.columnMapper = null;
        closeStream();
        super.close();
    }

    /**
     * -99 asks convertValue to use the column's own type, and -1 leaves the length unspecified.
     */
    @Override
    public Object getObject(int idx) throws Exception {
        return convertValue(idx, -99, -1);
    }

    @Override
    public Object getValue(int idx, int dataType) throws Exception {
        return convertValue(idx, dataType, -1);
    }

    @Override
    public int getMaxRows() throws Exception {
        return this.rowCount;
    }

    @Override
    public int getRowIndex() throws Exception {
        return this.rowIndex;
    }

    abstract void bindRow(Object boundRow) throws Exception;

    /**
     * Called with the descriptor index of the column on the current row.
     */
    protected abstract Object readRawValue(int rawIndex) throws Exception;

    /**
     * Columns with a blank extension keep a null entry, so convertValue falls back to readRawValue
     * for them.
     */
    private void buildColumnNames() {
        this.columnNames = new String[this.columns.size()];
        for (int i = 0; i < this.columns.size(); i++) {
            ObjectRecord column = this.columns.get(i);
            ColumnBinding binding = column.getBinding();
            if (!PlatformInfo.isBlank(binding.extension)) {
                this.columnNames[i] = binding.getColumn().getColumnName();
            }
        }
    }

    /**
     * Rebuilds descriptors from scratch, one per select item in order, and replaces each item's
     * binding; a null or empty list leaves zero descriptors. A column the mapper cannot resolve
     * throws, naming its alias if it has one, else its name.
     */
    public void configureColumns(RowList < ObjectRecord > columns) throws Exception {
        int columnTotal = (columns == null) ? 0 : columns.size();
        this.descriptors = new ColumnInfo[columnTotal];
        for (int i = 0; i < columnTotal; i++) {
            ObjectRecord column = columns.get(i);
            ColumnInfo desc = this.columnMapper.map(this.queryTable, column);
            if (desc == null) {
                throw Exceptions.create(ErrorCategory.CORE, "The column '{0}' was not found.",
                    new Object[] {
                        column.hasAlias() ? column.getAlias() : column.getName()
                    });
            }
            // A blank table name leaves both table and exposed name null; otherwise the exposed
            // name is the alias of the column's table, falling back to the query's table, and to
            // the raw table name only when neither reference exists.
            String tableName = desc.getTableName();
            String exposedName = null;
            if (PlatformInfo.isBlank(tableName)) {
                exposedName = null;
                tableName = null;
            } else {
                TableReference tableRef = column.getTable();
                if (tableRef == null) {
                    tableRef = this.query.getTableRef();
                }
                exposedName = (tableRef == null) ? tableName : tableRef.getAlias();
            }
            this.descriptors[i] = ItemRecord.of(i, tableName, desc.getColumnName(), exposedName, column.getAlias(), desc);
            column.setBinding(buildColumn(column, this.descriptors[i]));
        }
    }

    /**
     * Works out the name the binding is known by. It starts from the column name, while the
     * record's alias, blank taken as empty, is lowercased unless CaseSensitive is on: alias AMT on
     * column Amount becomes amt. With UseInternalName and a non-reserved table, an
     * internalcolumnname property replaces the column name.
     */
    private ColumnBinding buildColumn(ObjectRecord columnRecord, ColumnInfo desc) {
        ColumnBinding binding = new ColumnBinding(desc);
        binding.alias = binding.getColumn().getColumnName();
        String exposedName = columnRecord.getAlias();
        if (PlatformInfo.isBlank(binding.alias)) {
            binding.alias = "";
        }
        if (PlatformInfo.isBlank(exposedName)) {
            exposedName = "";
        }
        if (!this.context.getBoolean(DriverSetting.CaseSensitive, false)) {
            exposedName = exposedName.toLowerCase();
        }
        String extension = binding.getColumn().getProperty("extension");
        if (!PlatformInfo.isBlank(extension)) {
            binding.extension = extension;
        }
        String tableName = binding.getColumn().getTableName();
        if (PlatformInfo.isBlank(tableName) && this.queryTable != null) {
            tableName = this.queryTable.getName();
        }
        if (this.context != null && !PlatformInfo.isBlank(tableName) && this.context.getBoolean(DriverSetting.UseInternalName, false)) {
            if (!DataTypeUtil.isReservedName(tableName)) {
                String internalName = desc.getProperty("internalcolumnname");
                if (!PlatformInfo.isBlank(internalName)) {
                    binding.alias = internalName;
                }
            }
        }
        // Any record that is not an ObjectIdField ends with the exposed alias, so an internal name
        // survives only on ObjectIdField records.
        if (!(columnRecord instanceof ObjectIdField)) {
            binding.alias = exposedName;
        }
        // This can still switch an aliased ObjectIdField record to its exposed alias, when the
        // query's table is present and not reserved.
        if (this.context.getBoolean(DriverSetting.SourceResolvesAliases, false) &&
            this.queryTable != null && !DataTypeUtil.isReservedName(this.queryTable.getName()) &&
            columnRecord.hasAlias()) {
            binding.alias = exposedName;
        }
        return binding;
    }

    /**
     * Reads the value at idx on the current row and converts it to requestedType; targetLength -1
     * means no length given.
     */
    private Object convertValue(int idx, int requestedType, int targetLength) throws Exception {
        if (this.rowIndex == -1) {
            throw Exceptions.create(ErrorCategory.CORE, "You must iterate through the result set and check for the next row before reading from it.");
        }
        ColumnInfo desc = this.descriptors[idx];
        int colType = desc.getDataType();
        if (requestedType == -99) {
            requestedType = colType;
        }
        switch (colType) {
            // NUMERIC and DECIMAL columns pick up the column's maximum length and then fall through
            // to the shared default path.
            case 2:
            case 3:
                if (targetLength == -1) {
                    targetLength = desc.getMaxLength();
                }

            // A column with a name from buildColumnNames is returned straight from the bound
            // DataRow, skipping all conversion below.
            default:
                if (this.columnNames != null) {
                    String columnName = this.columnNames[idx];
                    if (!PlatformInfo.isBlank(columnName)) {
                        return this.rowValues.getObject(columnName);
                    }
                }
                Object rawValue = readRawValue(idx);

                // Asking for type -4, -2 or -3 from a column of type -2 or -3 with subtype 3
                // returns a stream instead of a value, but only when a BinaryOperation is
                // configured and the raw value is a String; otherwise the normal conversion runs.
                if ((requestedType == -4 || requestedType == -2 || requestedType == -3) && (colType == -2 || colType == -3) && desc.getSubtype() == 3) {
                    BinaryOperation binOp = getBinaryOperation();
                    if (binOp != null && rawValue instanceof String) {
                        return readStream(binOp, desc, idx, (String) rawValue);
                    }
                }

                // Requesting type -6 from a column of type -2, -3, -4 or 2004 always fails, naming
                // both types.
                if (requestedType == -6 && (colType == -2 || colType == -3 || colType == -4 || colType == 2004))
                    throw Exceptions.create(ErrorCategory.CORE,
                        PlatformInfo.format("It doesn't support to convert the '{0}' to '{1}'.", new Object[] {
                            DataTypeUtil.typeName(colType),
                            DataTypeUtil.typeName(requestedType)
                        }));
                try {
                    // For a column whose IsUnsigned property parses true, a request for the
                    // column's own type or one compatible with its base type is converted as the
                    // base type.
                    if (PlatformInfo.parseBoolean(desc.getProperty("IsUnsigned"), false)) {
                        int baseType = DataTypeUtil.baseType(colType);
                        if (requestedType == colType || DataTypeUtil.isCompatible(requestedType, baseType)) {
                            requestedType = baseType;
                        }
                    }
                    return this.converters[idx].convert(rawValue, requestedType, targetLength);
                } catch (Exception e) {
                    if (!isNullOnError(requestedType)) {
                        String errorMsg = buildErrorMessage(desc, rawValue, requestedType, colType, e);
                        if (this.strictErrors) throw Exceptions.create(ErrorCategory.CORE, errorMsg);
                        throw Exceptions.create(ErrorCategory.CORE, e, errorMsg);
                    }
                    if (this.logger != null && this.logger.isLoggable(0, LogCategory.CONVERSION)) {
                        this.logger.log(0, LogCategory.CONVERSION, buildErrorMessage(desc, rawValue, requestedType, colType, e));
                    }
                    return null;
                }
        }
    }

    /**
     * In strict mode the message leaves out the raw value and the stack trace; otherwise both are
     * included.
     */
    private String buildErrorMessage(ColumnInfo desc, Object rawValue, int requestedType, int colType, Exception e) {
        StringBuilder errorMsg = new StringBuilder();
        if (this.strictErrors) {
            errorMsg.append("Error obtaining value for column '").append(desc.getColumnName()).append("'. ");
        } else {
            errorMsg.append("Error obtaining value '").append(rawValue).append("' for column '").append(desc.getColumnName()).append("'. ");
        }
        errorMsg.append("Failed to convert  to datatype: '").append(DataTypeUtil.typeName(requestedType))
            .append("'. The original datatype of the column is: '").append(DataTypeUtil.typeName(colType)).append("'.");

        if (!this.strictErrors) {
            errorMsg.append(" Original Exception: ").append(PlatformInfo.stackTraceOf(e));
        }
        return errorMsg.toString();
    }

    /**
     * Keeps one stream per cursor. Asking again for the cell whose stream is open throws; asking
     * for any other cell closes the previous stream first. The raw String is passed to the
     * operation as the Value argument.
     */
    private Object readStream(BinaryOperation binOp, ColumnInfo desc, int idx, String rawValue) throws Exception {
        if (this.currentStream != null) {
            if (this.streamRowIndex == getRowIndex() && this.streamColumn == idx) {
                throw Exceptions.create(ErrorCategory.CORE, "The data has been accessed and is not available for this column or parameter.");
            }
            closeStream();
        }
        InputStream stream = null;
        DataRow args = DataRowFactory.create();
        args.set("Value", rawValue);
        // Only a ServiceContext gets a stream; otherwise null is returned, yet the cell is still
        // recorded, and since no stream is held a repeat read of it is not rejected.
        if (this.context instanceof ServiceContext) {
            stream = binOp.openStream((ServiceContext) this.context, desc, args);
        }
        this.streamRowIndex = getRowIndex();
        this.streamColumn = idx;
        this.currentStream = (InputStream) stream;
        return stream;
    }

    /**
     * Errors from close are ignored, and the reference is cleared in finally either way, so the
     * cursor never keeps a stream it tried to close.
     */
    private void closeStream() {
        if (this.currentStream != null) {
            try {
                this.currentStream.close();
            } catch (Exception exception) {} finally {
                this.currentStream = null;
            }
        }
        this.streamRowIndex = -1;
        this.streamColumn = -1;
        this.streamBuffer = null;
    }

    /**
     * Instantiates the class stored under BinaryDataOperation through its no-argument constructor
     * on first use and caches it; with no setting it returns null and looks again on each call.
     */
    private BinaryOperation getBinaryOperation() throws Exception {
        if (this.binaryOperation == null) {
            Object clazz = this.context.getSetting(DriverSetting.BinaryDataOperation);
            if (clazz != null) {
                this.binaryOperation = ((Class<? extends BinaryOperation>) clazz).getDeclaredConstructor().newInstance();
            }
        }
        return this.binaryOperation;
    }
}
