/*
 * Base for result sets that arrive in pages from a subclass's fetchRows and hasNext. The
 * constructor stores the contexts, registers the object as the workflow's pageprovider attribute,
 * and creates an optional pager from the PagingMode setting. It also picks a logger whose lenient
 * flag decides whether recoverable fetch errors are swallowed. readRows fetches until it gets a
 * non-empty page or runs out of pages, splits leading schema-flagged rows from data and applies
 * the schema-only or first-row-only fetch modes. For stored procedure calls it also builds result
 * metadata from procedure parameters or returned column names, and the outcome is cached until
 * close.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public abstract class PagedResultSet implements PageProvider, ExportJob {
  protected DataProvider context;
  protected ServiceContext serviceContext;
  protected Hashtable options;
  protected WorkflowContext workflowContext;
  protected Object input;
  protected ExecutionContext executionContext;
  protected QueryRequest request;
  protected int fetchFlags;
  protected CursorOptions cursorOptions = null;
  protected int fetchSize;
  protected long lastAccessTime;
  protected long startTime;
  protected Exception lastError;

  /**
   * When already true after the first fetch, readRows only skips empty pages and applies no schema
   * split, metadata or fetch mode.
   */
  protected boolean exhausted;

  /**
   * Cached answer of readRows; while non-null, readRows returns it without fetching.
   */
  protected List<DataRow> resultRows;

  protected List<DataRow> schemaRows;
  protected ResultSetMetadata resultMetadata;
  protected final PaginationInfo pagingProvider;

  protected boolean active = true;

  protected LinkedList<String> tokens;

  protected final Logger resultLogger;
  protected final boolean ignoreErrors;

  protected PagedResultSet(
      DataProvider context,
      ServiceContext serviceContext,
      WorkflowContext workflowContext,
      Hashtable options,
      ExecutionContext executionContext,
      QueryRequest request,
      Object input,
      int fetchFlags)
      throws SqlException {

    this.context = context;
    this.serviceContext = serviceContext;
    this.options = options;
    this.executionContext = executionContext;
    this.request = request;
    this.fetchFlags = fetchFlags;

    this.workflowContext = workflowContext;
    this.input = input;
    exhausted = false;

    this.startTime = System.currentTimeMillis();

    this.tokens = new LinkedList<String>();

    this.workflowContext.setAttribute("pageprovider", this);

    this.pagingProvider =
        ((PagedResultSet) this).createPagingProvider(serviceContext, executionContext);

    // Cursor options are taken only when the execution context is a CursorContext holding a
    // cursor; otherwise cursorOptions stays null.
    if (this.executionContext instanceof CursorContext
        && ((CursorContext) this.executionContext).getCursor() != null) {
      this.cursorOptions = ((CursorContext) this.executionContext).getCursor().getOptions();
    }

    // With no execution context the service's default logger is used; its lenient flag fixes
    // ignoreErrors for the object's whole life.
    this.resultLogger =
        (executionContext == null) ? Logger.of(serviceContext).getDefault() : executionContext.getLogger();

    this.ignoreErrors = this.resultLogger.isLenient();
  }

  /**
   * Reads the PagingMode setting and, when it is present, lets that setting object create the
   * pager; with no setting the result, and so pagingProvider, is null.
   */
  public PaginationInfo createPagingProvider(VaultConnection serviceContext, ExecutionContext executionContext) {
    Object o = ((SettingsStore) serviceContext).getSetting(DriverSetting.PagingMode);

    PaginationInfo pager = null;
    if (o != null) {
      pager = ((FetchFlags) o).createCursor(serviceContext, executionContext);
    }

    return pager;
  }

  @Override
  public List<DataRow> readHeaders() throws Exception {
    return this.schemaRows;
  }

  @Override
  public ResultSetMetadata getResult() throws Exception {
    return this.resultMetadata;
  }

  @Override
  public List<DataRow> readRows() throws Exception {
    if (this.resultRows != null) {
      return this.resultRows;
    }

    List<DataRow> rows = null;
    try {
      rows = fetchRows();
    } catch (SqlException e) {
      // A recoverable error under a lenient logger becomes an empty first page, with the error
      // kept for getError; only this first fetch is covered, and later fetches in the loops throw
      // directly.
      if (Exceptions.findRecoverable(e) != null && this.ignoreErrors) {

        rows = new ArrayList();
        this.lastError = e;
      } else {

        throw e;
      }
    }

    // Here rows are cached as fetched after empty pages are skipped, with no schema split,
    // metadata or fetch mode applied.
    if (this.exhausted) {
      // Skip empty pages until rows arrive or no pages are left.
      while ((rows == null || rows.size() == 0) && hasNext()) {
        rows = fetchRows();
      }
      this.resultRows = rows;
    } else {
      // Each pass classifies the current page; a non-empty page ends the loop, an empty one
      // fetches the next page while hasNext holds, and a final empty page still leaves its own
      // result.
      while (!this.exhausted) {
        if (MetadataProvider.isStoredProcedureCall(this.request, this.serviceContext)) {
          QueryNode procedureNode;
          // The procedure node comes from the statement's source, or from the SpName parameter
          // when the command has no query statement; a placeholder named DUMMY with no catalog or
          // schema is used when neither gives one.
          if (this.request.getCommand().getQueryStatement() == null) {
            procedureNode = (QueryNode) this.request.getParameters().get("SpName");
          } else {
            procedureNode = this.request.getCommand().getQueryStatement().getSource();
          }
          if (procedureNode == null) {
            procedureNode = QueryNode.builder(null, null, "DUMMY").build();
          }

          // If the rows include schema rows the metadata is left null; otherwise it is built from
          // the procedure's parameters and the returned columns.
          if (containsSchema(rows)) {
            this.resultMetadata = null;
          } else {
            this.resultMetadata =
                buildProcedureMetadata(
                    procedureNode.getCatalog(), procedureNode.getSchema(), procedureNode.getName(), rows);
          }

          if (FetchModes.isSchemaOnly(this.fetchFlags)) {
            this.resultRows = new ArrayList();

          } else if (FetchModes.isFirstRowOnly(this.fetchFlags)) {
            // With no rows, first-row-only leaves resultRows null, so the next readRows call
            // fetches again.
            if (rows != null && rows.size() > 0) {
              ArrayList firstRow = new ArrayList();
              firstRow.add(rows.get(0));
              this.resultRows = firstRow;
            }
          } else {
            this.resultRows = rows;
          }

        } else if (containsSchema(rows)) {
          // Leading rows flagged as schema are split off from the data rows.
          boolean isSchema = true;
          this.schemaRows = new ArrayList<DataRow>();
          ArrayList<DataRow> dataRows = new ArrayList();
          // isSchema turns false at the first unflagged row that follows a schema row, so only the
          // leading block counts as schema. Example: [S, D, S] gives schema [S] and data [D, S],
          // while [D, S, D] gives schema [S] and data [D, D], since no schema row preceded the
          // first D.
          for (int index = 0; index < rows.size(); index++) {
            DataRow row = rows.get(index);
            if (isSchema && row.getValue("@isschema") != null) {
              this.schemaRows.add(row);
            } else {
              if (this.schemaRows.size() > 0) {
                isSchema = false;
              }
              dataRows.add(row);
            }
          }

          if (FetchModes.isSchemaOnly(this.fetchFlags)) {
            this.resultRows = new ArrayList();

          } else if (FetchModes.isFirstRowOnly(this.fetchFlags)) {
            if (dataRows != null && dataRows.size() > 0) {
              List<DataRow> tmp = new ArrayList();
              tmp.add(dataRows.get(0));
              this.resultRows = tmp;
            }
          } else {
            this.resultRows = dataRows;
          }
        } else {
          if (FetchModes.isSchemaOnly(this.fetchFlags)) {
            this.resultRows = new ArrayList();
          } else if (FetchModes.isFirstRowOnly(this.fetchFlags)) {
            if (rows != null && rows.size() > 0) {
              ArrayList firstRow = new ArrayList();
              firstRow.add(rows.get(0));
              this.resultRows = firstRow;
            }
          } else {
            this.resultRows = rows;
          }
        }

        if (rows != null && rows.size() > 0) {
          this.exhausted = true;
          continue;
        }
        if (hasNext()) {
          rows = fetchRows();
          continue;
        }
        this.exhausted = true;
      }
    }

    return this.resultRows;
  }

  @Override
  public abstract boolean hasNext() throws Exception;

  @Override
  public abstract String nextToken() throws Exception;

  protected abstract List<DataRow> fetchRows() throws Exception;

  /**
   * Runs the checker through a RowCollector and rethrows the first collected error; the collected
   * rows are discarded.
   */
  protected static void executeCheck(ServiceContext serviceContext, ExecutionChecker checker)
      throws Exception {
    RowCollector rowCollector = new RowCollector(serviceContext, checker);
    rowCollector.run();
    List<SqlException> errors = rowCollector.getErrors();
    if (errors.size() > 0) {
      throw errors.get(0);
    }
  }

  /**
   * Reads rows and errors from a collector without running it, throwing the first error if there
   * is one.
   */
  protected List<DataRow> collectRows(RowCollector rowCollector) throws Exception {
    List<DataRow> results = rowCollector.getRows();
    List<SqlException> errors = rowCollector.getErrors();
    if (errors.size() > 0) {
      throw errors.get(0);
    }

    return results;
  }

  /**
   * Shallow copy: keys and values are shared with the source, and a null table yields an empty
   * one.
   */
  protected static Hashtable copyParams(Hashtable params) {
    if (params == null) {
      return new Hashtable();
    }

    Hashtable copy = new Hashtable();
    Enumeration e = params.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      copy.put(key, params.get(key));
    }

    return copy;
  }

  /**
   * Drops the cached rows so a later readRows would fetch again, clears the workflow's statestore
   * if one is set, and returns fetchSize to the page registry.
   */
  @Override
  public void close() throws Exception {
    if (this.resultRows != null) {
      this.resultRows = null;
    }

    StateStore store = (StateStore) this.workflowContext.getAttribute("statestore");

    if (store != null) {
      store.clear();
    }

    this.serviceContext.getPageRegistry().release(this.fetchSize);
  }

  public void disable() {
    this.active = false;
  }

  @Override
  public abstract void setQueryText(String queryText);

  @Override
  public Exception getError() {
    return this.lastError;
  }

  protected boolean containsSchema(List<DataRow> rows) {
    if (rows == null || rows.size() <= 0) return false;

    for (int i = 0; i < rows.size(); ++i) {
      DataRow curRow = rows.get(i);
      try {
        if (curRow.getValue("@isschema") == null) continue;
        return true;
      } catch (SqlException ex) {
      }
    }

    return false;
  }

  /**
   * Builds procedure metadata in two stages: output columns from the procedure's parameters, then,
   * unless an output schema is enforced, string columns derived from the returned rows, skipping
   * any name already present regardless of case.
   */
  private ResultSetMetadata buildProcedureMetadata(
      String catalog, String schema, String procedureName, List<DataRow> rows)
      throws Exception {

    ProcedureMetadata procedureMetadata =
        this.serviceContext.getProcedureParameters(catalog, schema, procedureName);

    boolean mapResultColumnsAsOutParameters =
        this.serviceContext.getBooleanProperty("MapResultColumnsAsOutParameters", false);

    ArrayList<ColumnInfo> columns = new ArrayList();
    List<String> names = new ArrayList();

    int columnIndex = 0;
    if (procedureMetadata.getParameterCount() > 0) {
      for (int index = 0; index < procedureMetadata.getParameterCount(); index++) {
        // Only parameters with type code 3 become columns, plus type code 4 when
        // MapResultColumnsAsOutParameters is on.
        if (procedureMetadata.getParameterType(index) != 3
            && (!mapResultColumnsAsOutParameters || procedureMetadata.getParameterType(index) != 4)) {
          continue;
        }

        String procedureCatalog = procedureMetadata.getCatalog(index);
        String procedureSchema = procedureMetadata.getSchema(index);
        String internalProcedure = procedureMetadata.getProcedureName(index);
        String internalName = procedureMetadata.getParameterName(index);
        int precision = procedureMetadata.getPrecision(index);
        int columnScale = procedureMetadata.getScale(index);
        int jdbcType = procedureMetadata.getOrdinal(index);
        String datatype = ColumnFactory.toTypeName(procedureMetadata.getDataType(index));

        ColumnInfo column =
            ColumnFactory.create(
                procedureCatalog,
                procedureSchema,
                internalProcedure,
                internalName,
                precision + "",
                jdbcType,
                datatype,
                false,
                true,
                null,
                "",
                "",
                columnScale + "",
                false,
                null,
                false);

        columns.add(column);
        names.add(internalName);
      }
    }

    boolean enforceOutputSchema =
        this.serviceContext.getBooleanSetting(
            DriverSetting.EnforceStoredProcedureOutputSchema, false);

    // The enforce setting is cancelled for a non-built-in procedure whose first reported column
    // has WildcardOutput true; while it stays on, only the parameter columns are returned.
    if (enforceOutputSchema && !ColumnFactory.isBuiltInProcedure(procedureName)) {
      ColumnInfo[] procedureColumns =
          this.serviceContext.getProcedures(catalog, schema, procedureName);
      if (procedureColumns.length > 0) {
        enforceOutputSchema =
            !PlatformInfo.toBoolean(procedureColumns[0].getAttribute("WildcardOutput"), false);
      }
    }

    String outCatalog = catalog;
    if (outCatalog == null) {
      outCatalog = this.serviceContext.getDefaultCatalog();
    }

    String outSchema = schema;
    if (outSchema == null) {
      outSchema = this.serviceContext.getDefaultSchema();
    }

    // Derived columns are numbered from 0 on their own, apart from the parameter columns.
    columnIndex = 0;

    HashMap columnsWithCount = null;
    // Without an enforced output schema, columns are derived from the returned rows.
    if (!enforceOutputSchema) {
      // A first row that carries column counts decides the columns alone: its count map is sorted
      // and each key becomes a string column.
      if (rows != null
          && rows.size() > 0
          && ((OutputMapping) rows.get(0)).hasColumnCounts()) {
        columnsWithCount = ((OutputMapping) rows.get(0)).getColumnCounts();
      }

      if (columnsWithCount != null) {
        IndexedMap sortedColumnCounts = new IndexedMap(columnsWithCount);
        sortedColumnCounts.sort();

        for (int i = 0; i < sortedColumnCounts.size(); i++) {
          String currentName = (String) sortedColumnCounts.keyAt(i);

          if (!containsString(names, currentName)) {
            ColumnInfo column =
                ColumnFactory.create(
                    outCatalog,
                    outSchema,
                    procedureName,
                    (String) sortedColumnCounts.keyAt(i),
                    "2000",
                    columnIndex++,
                    "string",
                    false,
                    true,
                    null,
                    "",
                    "",
                    "",
                    false,
                    null,
                    false);
            columns.add(column);
            names.add(currentName);
          }
        }
      } else {
        // Otherwise every row's columns are scanned, and a column with several values gets a
        // marker column name# followed by name#1 to name#n. Example: tag with 3 values adds tag#,
        // tag#1, tag#2 and tag#3, while flat mode caps the count at 1 and keeps plain tag.
        for (DataRow row : rows) {
          String[] rowColumns = row.getColumnNames();

          for (int i = 0; i < rowColumns.length; ++i) {
            String columnName = rowColumns[i];

            int resultCount = 0;
            if (columnsWithCount != null) {
              resultCount = 1;
            } else {
              resultCount = row.getValueCount(columnName);
            }

            if (this.serviceContext.isFlatMode()) {
              resultCount = (resultCount > 0) ? 1 : 0;
            }

            if (resultCount > 1) {
              String countedName = columnName + "#";

              if (!containsString(names, countedName)) {
                ColumnInfo column =
                    ColumnFactory.create(
                        outCatalog,
                        outSchema,
                        procedureName,
                        countedName,
                        "2000",
                        columnIndex++,
                        "string",
                        false,
                        true,
                        null,
                        "",
                        "",
                        "",
                        false,
                        null,
                        false);
                columns.add(column);
                names.add(countedName);
              }
            }

            for (int count = 0; count < resultCount; ++count) {
              String currentName = columnName;
              if (resultCount > 1) {
                currentName = columnName + "#" + PlatformInfo.toText(count + 1);
              }

              // The rows@next name never becomes a column.
              if (PlatformInfo.equalsIgnoreCase(currentName, "rows@next")) {
                continue;
              }

              if (!containsString(names, currentName)) {
                ColumnInfo column =
                    ColumnFactory.create(
                        outCatalog,
                        outSchema,
                        procedureName,
                        currentName,
                        "2000",
                        columnIndex++,
                        "string",
                        false,
                        true,
                        null,
                        "",
                        "",
                        "",
                        false,
                        null,
                        false);
                columns.add(column);
                names.add(currentName);
              }
            }
          }
        }
      }

    }

    return new ResultSetMetadata(columns.toArray(new ColumnInfo[columns.size()]));
  }

  /**
   * Case-insensitive linear search, so names differing only in case count as duplicates.
   */
  private boolean containsString(List<String> source, String searchTerm) {
    for (String tmp : source) {
      if (PlatformInfo.equalsIgnoreCase(tmp, searchTerm)) {
        return true;
      }
    }

    return false;
  }
}
