/*
 * Reads rows from a REST service page by page, in one of two modes picked in initialize. In
 * passthrough mode the statement text is posted to baseurl + "/query": first to describe its
 * fields, whose rows feed the schema reader, then to fetch the data. Otherwise loadSchema and the
 * query builder decide in prepareRequest between a posted query and a GET on a resolved path. Each
 * row goes through processRow, which takes the paging values from the first row that has them and
 * counts rows. updatePaging then stores a "rows@next" token of the form url|offset[|limit], which
 * the next prepareRequest splits.
 */
package ElteTo;

public class PagedQueryHandler extends RestTableHandler {
    private VaultQueryBuilder vaultQueryBuilder;
    private TableDefinition schema;
    /**
     * True only while the describe request runs; processRow then sends rows to the schema reader
     * instead of counting them.
     */
    private boolean inSchemaQuery = false;
    private boolean passthrough = false;
    /**
     * Set to false once the top limit is passed; from then on outputRow drops every row.
     */
    private boolean moreRows = true;
    /**
     * limit, responseSize and pageSize are kept as text and filled by processRow from the first
     * row that carries them; empty means not known yet.
     */
    private String limit = "";
    private String responseSize = "";
    private String pageSize = "";
    private boolean isSubcomponent = false;
    private PassthroughSchemaReader passthroughSchema = null;

    @Override
    public void initialize(WorkflowContext workflowContext) throws SqlException {
        super.initialize(workflowContext);
        // Passthrough mode never builds the schema or vaultQueryBuilder, so prepareRequest and
        // updatePaging must not run in that mode or they will hit null fields.
        this.passthrough = MetadataProvider.isPassthrough(workflowContext);
        if (this.passthrough) {
            this.options.set("TableName", "passthrough table");
            this.options.set("usedisplaynames", PlatformInfo.toText(false));
            this.passthroughSchema = new PassthroughSchemaReader(workflowContext, this.options, this.settings);

        } else {
            this.schema = MetadataProvider.getSchema(workflowContext, this.tableName, true);
            this.isSubcomponent = PlatformInfo.toBoolean(schema.getProperty("other:issubcomponent"), false);
            this.vaultQueryBuilder = createQueryBuilder();
            this.vaultQueryBuilder.setSchema(schema);
        }
    }

    @Override
    public void execute() throws SqlException {
        if (this.passthrough) {
            this.options.set("requesttype", "post");
            this.nextRows = this.options.get("rows@next");
            String query = statement.getText();
            String baseUrl;
            // On the first page the query is described and then its data fetched from the same
            // URL. Later pages use the rows@next token whole as the URL, since advanceRow stores
            // it without an offset part, and skip the describe step.
            if (PlatformInfo.isEmpty(this.nextRows)) { // first page only
                baseUrl = this.options.get("baseurl") + "/query";
                // describe the query first
                options.set("url", baseUrl);
                options.set("repeatelementxpath", "/json/queryDescribe/fields");
                options.set("postdata", "q=" + PlatformInfo.urlEncode(query));
                ((VaultResponseHandler)this.responseHandler).setDescribeQuery(true);
                this.inSchemaQuery = true;
                QueryRunner describeRunner = new QueryRunner(this.context, (VaultResponseHandler)this.responseHandler, options, this, null);
                describeRunner.run();
            } else {
                baseUrl = this.nextRows;
                options.set("url", baseUrl);
            }
            // now execute the query
            this.inSchemaQuery = false;
            this.options.set("url", baseUrl);
            this.options.set("repeatelementxpath", "/json/data");
            ((VaultResponseHandler)this.responseHandler).setDescribeQuery(false);

            QueryRunner dataRunner = new QueryRunner(this.context, (VaultResponseHandler)this.responseHandler, options, this, null);
            dataRunner.run();
        } else {
            loadSchema();
            // Without runQuery only the schema is loaded.
            if (this.runQuery) {
                QueryRunner runner = new QueryRunner(this.context, (VaultResponseHandler)this.responseHandler, this.options, this, this.request);
                runner.run();
            }
        }
    }

    @Override
    public void prepareRequest() throws SqlException
    {
        // For posted queries the body is always "q=" plus the encoded query. The URL is baseurl +
        // "/query" on the first page and under offset paging; otherwise it comes from the token.
        // For example "u|200|100" posts to u with offset 200 and limit 100, while "u|200" is sent
        // to u as a GET with offset 200.
        if (this.vaultQueryBuilder.usesQuery())
        {
            this.httpMethod = "post";
            if (PlatformInfo.isEmpty(this.nextRows)) {
                this.requestUrl = this.options.get ("baseurl") + "/query";
            }
            else if (this.offsetPaging)
            {
                this.vaultQueryBuilder.setOffset (PlatformInfo.toInt (offset, 0));
                this.requestUrl = this.options.get ("baseurl") + "/query";
            }
            else // next rows token: url|offset[|limit]
            {
                String[] pieces = PlatformInfo.split (this.nextRows, '|');
                this.offset = pieces [1];
                if (pieces.length > 2) {
                    this.limit = PlatformInfo.split (this.nextRows, '|') [2];
                    this.vaultQueryBuilder.setLimit (PlatformInfo.toInt (limit, 0));
                } else {
                    this.httpMethod = "get";
                }
                this.vaultQueryBuilder.setOffset (PlatformInfo.toInt (this.offset, 0));
                this.requestUrl = pieces [0];
            }
            String query = this.vaultQueryBuilder.buildQuery ();
            request.setBody ("q=" + PlatformInfo.urlEncode (query));
            this.repeatElement = "/json/data";
        }
        else
        {
            // Path requests are GETs. repeatElement is picked in this order: the single-record
            // path if set; then, for subcomponents, "/json/data" with the component path as result
            // path and the parent columns added; then the schema's repeat element, plus two label
            // columns for ObjectsFields.
            this.repeatElement = null;
            this.httpMethod = "get";
            if (PlatformInfo.equalsIgnoreCase(tableName, "BinderNodes"))
                ((VaultResponseHandler)this.responseHandler).setJsonPaging(true);

            if (this.vaultQueryBuilder.isSingleRecord()) {
                this.repeatElement = schema.getProperty("other:repeatelementsingle");
            }

            if (PlatformInfo.isEmpty (this.repeatElement))
            {
                if (this.isSubcomponent)
                {
                    this.repeatElement = "/json/data";
                    request.setResultPath(schema.getProperty("other:repeatelement"));
                    TableDefinition parent = MetadataProvider.getSchema(this.context, schema.getProperty("other:parentcomponent"), true);
                    addParentColumns(parent);
                }
                else
                {
                    if (PlatformInfo.equalsIgnoreCase(tableName, "ObjectsFields"))
                    {
                        request.addColumnPath("ObjectLabel", "/json/object/label");
                        request.addColumnPath("ObjectLabelPlural", "/json/object/label_plural");
                    }
                    this.repeatElement = schema.getProperty("other:repeatelement");
                }
            }

            // On the first page the path is resolved strictly from the builder; later pages take
            // the URL and offset from the token.
            if (PlatformInfo.isEmpty (this.nextRows))
            {
                vaultQueryBuilder.setStrictPaths(true);
                vaultQueryBuilder.resolve();
                this.requestUrl = this.options.get ("baseurl") + vaultQueryBuilder.getPath();
            }
            else
            {
                this.offset = PlatformInfo.split(this.nextRows, '|') [1];
                this.requestUrl = PlatformInfo.split(this.nextRows, '|')[0];
            }
        }
    }

    private void addParentColumns(TableDefinition parentSchema) throws SqlException {
        // Each parent column is mapped as "parent" + name under "/json/data/", using its internal
        // name when it has one. A parent column Id with internal name id becomes parentId at
        // "/json/data/id".
        for(ColumnInfo col: MetadataProvider.getTable(this.context, parentSchema.getName()).getColumns()) {
            String colname = col.getName();
            String internalName = col.getProperty("other:internalname");
            this.request.addColumnPath("parent" + colname, "/json/data/" + PlatformInfo.coalesce(internalName, colname));
        }

    }


    @Override
    public void bindColumn(ColumnInfo boundColumn)  throws SqlException {
        String colName = boundColumn.getProperty("other:internalname");
        String paramName = boundColumn.getName();
        // Keys are the lower-cased column names, and paths use the internal name when it is set. A
        // column Title with no internal name and repeatElement "/json/data" maps title to
        // "/json/data/Title". For subcomponents the path is built from the schema's repeat element
        // instead of repeatElement.
        if(!this.isSubcomponent)
            this.request.addColumnPath(paramName.toLowerCase(), this.repeatElement + "/" + PlatformInfo.coalesce(colName, paramName));
        else this.request.addColumnPath(paramName.toLowerCase(), schema.getProperty("other:repeatelement") + "/" + PlatformInfo.coalesce(colName, paramName));

    }

    @Override
    public boolean canRunParallel() throws SqlException {
        // Parallel runs happen only for LegacyWorkflows and only when MaxThreads is above 1; a
        // missing MaxThreads counts as 5.
        return PlatformInfo.equalsIgnoreCase("LegacyWorkflows", tableName) && PlatformInfo.toInt(settings.get("MaxThreads"), 5) > 1;
    }

    @Override
    public void updatePaging(DataRow row) throws SqlException {
        // Runs once per row with rowCount already counting that row, so these checks match on the
        // last row of a full page. In the first branch, for tables not marked queryable and rows
        // without nextpage, the offset moves forward when rowCount reaches pageSize. For example
        // offset "100" with page size 50 gives "150", and the URL's offset parameter is replaced
        // with it.
        if (!PlatformInfo.toBoolean(schema.getProperty("other:queryable"), false) && PlatformInfo.isEmpty(row.get("nextpage"))) {
            if (!PlatformInfo.isEmpty(this.pageSize) && this.rowCount == PlatformInfo.toInt(this.pageSize, 0)) {
                // The numbers add before the join with "": 100 + 50 + "" gives "150", not "10050".
                this.offset = PlatformInfo.toInt(this.offset, 0) + this.rowCount + "";
                String newURL = QueryUtils.replaceUrlParameter(requestUrl, "offset", this.offset);
                row.set("rows@next", newURL + "|" + offset); // there are probably more rows
            }

        }
        else if (vaultQueryBuilder.getTopLimit() > 0 && vaultQueryBuilder.getTopLimit() < rowCount + PlatformInfo.toInt(this.offset, 0))
        {
            // When the top limit is below rowCount + offset, for example top 120 with offset 100
            // and 21 rows, moreRows becomes false for the rest of this handler.
            this.moreRows = false;
        }
        else if (!PlatformInfo.isEmpty (row.get ("nextpage")) && this.rowCount == PlatformInfo.toInt(this.responseSize, -1))
        {
            // When the row has nextpage and the response was full, the token is nextPageBase +
            // nextpage, with rowCount + offset as the new offset.
            row.set("rows@next", this.nextPageBase + row.get ("nextpage") +  "|" + (this.rowCount + PlatformInfo.toInt (this.offset, 0)));
        }
        else if (this.rowCount == PlatformInfo.toInt(this.limit, -1) ||
                hasNextPage(PlatformInfo.toInt(this.limit, -1), PlatformInfo.toInt(this.responseSize, -1), this.rowCount))
        {
            // A page matching limit, or a short page accepted by hasNextPage, moves forward by the
            // start parameter when rows carry "start". For LegacyWorkflows it moves forward
            // instead by the stored offset under offset paging, or otherwise by rebuilding q with
            // the new limit and offset into a three-part token.
            if (!PlatformInfo.isEmpty(row.get("start")))
            {
                this.offset = PlatformInfo.toInt(this.offset, 0) + this.rowCount + "";
                String newURL = QueryUtils.replaceUrlParameter(this.requestUrl, "start", this.offset);
                row.set("rows@next", newURL + "|" + offset); // there are probably more rows
            }
            else if (PlatformInfo.equalsIgnoreCase(tableName, "LegacyWorkflows"))
            {
                this.offset = PlatformInfo.toInt(this.offset, 0) + this.rowCount + "";
                if (this.offsetPaging)
                {
                    offsetStore.set(offset);
                }
                else
                {
                    UrlBuilder builder = new UrlBuilder(this.requestUrl);
                    vaultQueryBuilder.setLimit(PlatformInfo.toInt(this.limit, 0));
                    vaultQueryBuilder.setOffset(PlatformInfo.toInt(offset, 0));
                    builder.setParam("q", vaultQueryBuilder.buildQuery());
                    row.set("rows@next", builder.toString() + "|" + offset + "|" + this.limit);
                }
            }

        }

    }

    /**
     * Returns true when a short page (recordCount equal to nullCount) falls 1 to 10 rows below the
     * page size, for example a page size of 100 with 95 returned; true means another page is
     * fetched.
     */
    private static boolean hasNextPage(int pageSize, int nullCount, int recordCount) {
        // a short page may still be followed by one more page
        boolean morePages = false;
        // Beyond the tolerance, a page size of 100 with 89 rows is 11 short and gives false; a
        // page size of -1 also gives false.
        if (recordCount == nullCount && pageSize > 0 && nullCount != pageSize) {
            int nullTol = 10;
            int shortfall = pageSize-nullCount;
            if (shortfall > 0 && shortfall <= nullTol) {
                morePages = true;
            }
        }
        return morePages;
    }

    /**
     * Handles a received row: records the paging values and passes the row on.
     * @param row  the vault row.
     * @throws SqlException if there is a problem.
     */
    @Override
    public void processRow(DataRow row) throws SqlException {
        if (PlatformInfo.isEmpty(this.limit)) {
            // limit falls back from "limit" to "limit2" to "limit3", and responseSize from
            // "response_size" to "limit3". Each is read only while still empty, so the first row
            // that has a value fixes it.
            this.limit = PlatformInfo.isEmpty(row.get("limit")) ? row.get("limit2") : row.get("limit");
            if (PlatformInfo.isEmpty(this.limit)) {
                this.limit = row.get("limit3");
            }
        }

        if (PlatformInfo.isEmpty(this.responseSize)) {
            this.responseSize = PlatformInfo.isEmpty(row.get("response_size")) ? row.get("limit3") : row.get("response_size");
        }

        if (PlatformInfo.isEmpty(this.pageSize)) {
            this.pageSize = row.get("pagesize");
        }

        // Passthrough rows never go through updatePaging.
        if (this.passthrough) {
            if (this.inSchemaQuery) {
                this.passthroughSchema.read(row);
                this.context.setValue("@isschema", "true");
                context.addRow();
            }
            else {
                this.advanceRow(row);
            }
        } else {
          this.rowCount++;
          this.updatePaging(row);
          // A path parameter of the endpoint is not in the answer: each row holds the value it was read with.
          for (FilterParam filter : this.vaultQueryBuilder.filters.values()) {
            if (filter.getColumn() != null && PlatformInfo.toBoolean(filter.getColumn().getProperty("other:ispathparameter"), false)) {
              row.set(filter.getColumn().getName(), filter.getValue());
            }
          }
          this.outputRow(row);
        }
    }

    private void advanceRow(DataRow row) throws SqlException {
        this.rowCount++;
        // When the row count reaches responseSize and the row has nextpage, the token is
        // nextPageBase + nextpage with no offset part, and execute uses it as the URL.
        if (!PlatformInfo.isEmpty (row.get ("nextpage")) && PlatformInfo.toInt (this.responseSize, -1) == this.rowCount)
        {
            row.set("rows@next", this.nextPageBase + row.get ("nextpage")); // there are probably more rows
        }
        context.addRow();

    }

    @Override
    public void outputRow(DataRow row) throws SqlException
    {
        // Subcomponent rows need both name and parentname, while other rows always pass. In both
        // cases nothing is added once moreRows is false.
        if ((!PlatformInfo.isEmpty(row.get ("name")) && !PlatformInfo.isEmpty(row.get ("parentname"))) || !this.isSubcomponent)
        {
            if (this.moreRows)
                this.context.addRow();
        }
    }


}
