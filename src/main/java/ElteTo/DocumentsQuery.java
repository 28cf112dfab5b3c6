package ElteTo;

/**
 * The base of reading a list of a view's records with one GET request per page: prepare sets url,
 * method and path (the answer's rows); each row read is counted, then applyPaging may mark it
 * with the next page's token (rows@next) and applyFields adds its values; the row is then put out.
 * A page after the first is read from its token, given as the rows@next input.
 */
public abstract class DocumentsQuery implements ActionCallback, WorkflowAction {

	protected WorkflowContext context;
	protected ServiceContext connection;
	/** The inputs, with the connection's settings behind them. */
	protected DataRow settings;
	protected String viewName;
	protected int limit;
	/** The URL of the page to read in place of the view's, from a paging token; else empty. */
	protected String customUrl;
	protected String url;
	protected String path;
	protected String method = "get";
	protected int rowCount;

	public abstract void prepare() throws SqlException;

	public abstract void applyPaging(DataRow row) throws SqlException;

	public abstract void applyFields(DataRow row) throws SqlException;

	/** The body to send; null for none. */
	public abstract String getBodyText();

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		this.context = context;
		this.connection = context.getConnection();
		this.settings = context.getParameters();
		ParsedQuery query = (ParsedQuery) context.getAttribute("query");
		// The TableName input wins over the table of the parsed query.
		this.viewName = PlatformInfo.coalesce(settings.get("TableName"), query == null ? null : query.getTableName());
		String next = settings.get("rows@next");
		// A token that starts with http is used as a full URL. Any other token is appended to the
		// URL setting, and an empty one stays empty.
		this.customUrl = PlatformInfo.isEmpty(next) || next.startsWith("http") ? next : context.getString("URL") + next;
		// prepare runs after viewName and customUrl are set, so it can use them. It must set url
		// and path.
		prepare();
		DataRow request = context.createRequest();
		request.set("url", url);
		request.set("requesttype", method);
		request.set("repeatelementxpath", path);
		// getBodyText is called twice, so it must give the same value both times.
		if (getBodyText() != null) {
			request.set("postdata", getBodyText());
		}
		context.execute(new VaultResponseHandler(), request, this);
	}

	@Override
	public void processRow(DataRow row) throws SqlException {
		// The row is counted before applyPaging, so paging sees a count that includes this row.
		rowCount++;
		applyPaging(row);
		applyFields(row);
		context.beginRow(row);
		context.addRow();
	}

	@Override
	public String getName() {
		return "GETDELETED";
	}
}
