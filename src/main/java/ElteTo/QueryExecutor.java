package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the pages of a SELECT into the context's QueryPageBuffer: the first with the query's own
 * context, each next one with the token the last row of a page gives (rows@next). With threading
 * on, start reads them all on a thread of its own; else each readRows reads one. The first error
 * ends the reading and is kept for getError.
 */
public class QueryExecutor {

	/**
	 * Read only by the caller; the reading thread never uses this field.
	 */
	final ThreadingOption threading;
	private final DataProvider provider;
	private final ServiceContext connection;
	private final WorkflowContext context;
	private final QueryRequest query;
	private volatile String token;
	private volatile boolean done;
	private volatile Exception error;
	/**
	 * Not volatile: only whichever thread calls readPage reads or writes it, either the reader
	 * thread or the caller of readRows, never both.
	 */
	private boolean started;
	private Thread reader;

	public QueryExecutor(DataProvider provider, ServiceContext connection, WorkflowContext context, Hashtable aliasMap, ExecutionContext execution,
			QueryRequest query, Object owner, int parallelism) {
		this.provider = provider;
		this.connection = connection;
		this.context = context;
		this.query = query;
		this.threading = new ThreadingOption(connection);
	}

	public void start() {
		if (threading.isEnabled()) {
			reader = new Thread(() -> {
				while (!done) {
					readPage();
				}
			}, "vault-pages");
			// A daemon thread, so a reader still fetching pages does not keep the JVM alive.
			reader.setDaemon(true);
			reader.start();
		}
	}

	/** Reads the next page when no thread does, else waits for the thread's; the rows go to the buffer, so none are given here. */
	public List<DataRow> readRows() throws SqlException {
		// Without a thread, each call reads one page until the last one is in.
		if (reader == null && !done) {
			readPage();
		} else if (reader != null) {
			((PageBuffer) context.getAttribute("QueryPageBuffer")).awaitPage(0);
		}
		// Always empty; the rows are only in the page buffer.
		return new ArrayList<>();
	}

	private void readPage() {
		PageBuffer buffer = (PageBuffer) context.getAttribute("QueryPageBuffer");
		try {
			// The first page runs on the query's own context; each later page is fetched with the
			// token the previous page left.
			WorkflowContext page = started ? AggregationConnector.nextPage((VaultServiceContext) connection, query.getQuery(), token) : context;
			started = true;
			List<DataRow> rows = new ArrayList<>(provider.execute("SELECT", page));
			// An empty page leaves no token, and so ends the reading.
			token = rows.isEmpty() ? null : rows.get(rows.size() - 1).get("rows@next");
			done = PlatformInfo.isEmpty(token);
			buffer.addPage(rows);
		} catch (Exception e) {
			// Reading stops at the first error, and the buffer is still finished below.
			error = e;
			done = true;
		}
		if (done) {
			buffer.finish();
		}
	}

	public boolean hasNext() {
		return !done;
	}

	/** The token of the next page; null when there is none. */
	public String nextToken() {
		return token;
	}

	/** The reader gives no column list of its own. */
	public List<DataRow> readHeaders() {
		return new ArrayList<>();
	}

	/** The reader gives no metadata of its own. */
	public ResultSetMetadata getResult() {
		return null;
	}

	public Exception getError() {
		return error;
	}

	public void close() {
		// Only stops further pages; a page being read by the thread is still added.
		done = true;
	}
}
