package ElteTo;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The base of reading a Vault table: initialize takes the query (the context's query attribute),
 * the table and the paging token (rows@next) from the inputs; loadSchema lets the query builder
 * take what the Vault can do, has prepareRequest set the request up and bindColumn map each
 * column, and the subclass then runs the request with the rows coming back to processRow. A table
 * that pages by offset (canRunParallel) has its next offsets put in offsetStore, and its pages are
 * read here one after another.
 */
public abstract class RestTableHandler implements ActionCallback, WorkflowAction {

	protected WorkflowContext context;
	/** The request row: the operation's inputs and baseurl. */
	protected DataRow options;
	/** The inputs, with the connection's settings behind them. */
	protected DataRow settings;
	protected String tableName;
	protected ParsedQuery statement;
	protected RestOperationHandler responseHandler = new VaultResponseHandler();
	protected OpSettings request;
	protected String httpMethod = "get";
	protected String requestUrl;
	/** The paging token of the page to read: url|offset[|limit]; empty for the first. */
	protected String nextRows;
	protected boolean offsetPaging;
	protected String offset;
	/** The path of the answer whose elements are the rows. */
	protected String repeatElement;
	/** The rows read of the current page. */
	protected int rowCount;
	/** The Vault's address, which next-page links are relative to. */
	protected String nextPageBase;
	protected final AtomicReference<String> offsetStore = new AtomicReference<>();
	protected boolean runQuery;
	private VaultQueryBuilder queryBuilder;
	private boolean prepared;

	public abstract void execute() throws SqlException;

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// Decided once before the first page. Only when it is true does the loop below run.
		offsetPaging = canRunParallel();
		execute();
		// Each page may store one next offset. getAndSet clears it, so the loop ends after a page
		// that stores none.
		while (offsetPaging && offsetStore.get() != null) {
			offset = offsetStore.getAndSet(null);
			// The offset becomes the paging token of the next page. rowCount restarts, so each
			// page counts only its own rows.
			nextRows = offset;
			rowCount = 0;
			execute();
		}
	}

	public void initialize(WorkflowContext context) throws SqlException {
		this.context = context;
		this.settings = context.getParameters();
		this.options = context.createRequest();
		// The inputs are copied first, so a baseurl input is overwritten by the context's baseurl
		// below.
		for (String name : settings.names()) {
			options.set(name, settings.getObject(name));
		}
		options.set("baseurl", context.getString("baseurl"));
		this.statement = (ParsedQuery) context.getAttribute("query");
		// With no query attribute, only the TableName input can name the table.
		this.tableName = PlatformInfo.coalesce(settings.get("TableName"), statement == null ? null : statement.getTableName());
		// Empty for the first page.
		this.nextRows = options.get("rows@next");
		this.nextPageBase = context.getString("URL");
	}

	/** A builder of the query over the table's columns. */
	public VaultQueryBuilder createQueryBuilder() throws SqlException {
		queryBuilder = new VaultQueryBuilder();
		// Needs the query attribute. A null statement, or one that is not a SelectStatement, fails
		// here.
		queryBuilder.setQuery((SelectStatement) statement.getStatement(), MetadataProvider.getTable(context, tableName));
		return queryBuilder;
	}

	/** Sets the request up for the page to read; the builder is kept as the context's querybuilder attribute. */
	public void loadSchema() throws SqlException {
		// createQueryBuilder must have run first. Capabilities and prepare are applied once per
		// handler, and later pages only rebuild the request.
		if (!prepared) {
			Object capabilities = context.getConnection().getSetting(DriverSetting.SQLCapabilityCriteria);
			// Any setting that is not SqlCapabilities, null included, falls back to the defaults.
			queryBuilder.setCapabilities(capabilities instanceof SqlCapabilities ? (SqlCapabilities) capabilities : SqlCapabilities.DEFAULT);
			queryBuilder.prepare();
			context.setAttribute("querybuilder", queryBuilder);
			prepared = true;
		}
		// A fresh request and repeatElement for every page, so nothing set for one page carries
		// into the next.
		request = new OpSettings();
		repeatElement = null;
		prepareRequest();
		for (ColumnInfo column : queryBuilder.columnCatalog.getColumns()) {
			bindColumn(column);
		}
		// Set after prepareRequest and the bindings, overwriting any url or method they put on
		// request, so requestUrl and httpMethod as the subclass left them win.
		request.setUrl(requestUrl);
		request.setMethod(httpMethod);
		// repeatElement is only a fallback. A root path the subclass added itself wins.
		if (request.rootPaths.isEmpty() && repeatElement != null) {
			request.addRootPath(repeatElement);
		}
		runQuery = true;
	}

	public void prepareRequest() throws SqlException {
	}

	/** Maps a column of the table onto the answer. */
	public void bindColumn(ColumnInfo column) throws SqlException {
	}

	/**
	 * True makes execute go on through the offsets stored in offsetStore. The default reads one
	 * page.
	 */
	public boolean canRunParallel() throws SqlException {
		return false;
	}

	/** Marks a row that ends a full page with the token of the next. */
	public void updatePaging(DataRow row) throws SqlException {
	}

	@Override
	public void processRow(DataRow row) throws SqlException {
		// Counted before updatePaging, so the row that fills a page sees the full count.
		rowCount++;
		updatePaging(row);
		outputRow(row);
	}

	public void outputRow(DataRow row) throws SqlException {
		context.addRow();
	}

	@Override
	public String getName() {
		return "SELECT";
	}
}
