/*
 * Presents a QueryExecutor's output as a sequence of pages. The constructor starts the executor
 * and shares a PageBuffer with it through the page context. hasNext makes the executor read rows
 * until the buffer holds a page, takes that page, adds its row count to the total and records
 * timing against the executor's next token. The other reads go straight to the executor, and close
 * shuts the executor before finishing the buffer.
 */
package ElteTo;

import java.util.Hashtable;
import java.util.List;

public class PagedQueryCursor  implements ResultSupplier {

	public PagedQueryCursor(DataProvider dataProvider, ServiceContext sc, WorkflowContext pageContext,
			Hashtable aliasMap, ExecutionContext execContext, QueryRequest query, Object resultOwner, int readerThreads)
					throws SqlException {

		context = sc;
		executor = new QueryExecutor(dataProvider, sc, pageContext, aliasMap, execContext, query, resultOwner, readerThreads);
		// The buffer limit comes from PageBufferMaxPages, or 5 when that setting is absent.
		pageBuffer = new PageBuffer(sc.getInt(DriverSetting.PageBufferMaxPages, 5), sc);
		firstPass = true;
		// Publish the pageBuffer as the context's QueryPageBuffer attribute
		pageContext.setAttribute("QueryPageBuffer", pageBuffer);
		// start runs only after the buffer is stored under QueryPageBuffer in the page context.
		executor.start();
		request = query;
		startTime = System.currentTimeMillis();
		ThreadingOption threading = executor.threading;
		if(threading.isEnabled()) {
			int t = threading.getInt(0);
			// A positive setting is seconds, so 30 gives 30000 ms; zero or a negative value gives
			// -1, and with threading off the timeout is 0. The value is passed to pollPage.
			timeoutMillis  = (t <= 0)? -1 : t*1000; // convert to millis.
		}
		else {
			timeoutMillis = 0;
		}
	}

	@Override
	public Page getCurrentPage() throws SqlException {
		return currentPage;
	}

	@Override
	public void close() throws Exception {
		executor.close();
		pageBuffer.finish();
	}

	@Override
	public boolean hasNext() throws Exception {

		long t0 = System.currentTimeMillis();
		// If data are not available in the buffer, start pumping data.
		while (!pageBuffer.hasPages()) {
			// The first pass reads rows without asking the executor; after that, an empty buffer
			// and an exhausted executor end iteration.
			if (!firstPass && !executor.hasNext()) {
				return false;
			}
			firstPass = false;
			executor.readRows();
		}
		// A null page (nothing in the buffer) ends iteration.
		currentPage = pageBuffer.hasPages() ? new Page(pageBuffer.pollPage(timeoutMillis)) : null;
		if (currentPage == null) {
			return false; // no page available
		}
		totalRows += currentPage.getRowCount();

		// Record metadata timing info
		String url = nextToken();
		// The token is fetched after the page is taken and is recorded as the url for the timing
		// entry.
		recordTiming(url, currentPage.getRowCount(), t0);

		return true;
	}

	@Override
	public String nextToken() throws Exception {
		return executor.nextToken();
	}

	@Override
	public List<DataRow> readRows() throws Exception {
		return executor.readRows();
	}

	@Override
	public List<DataRow> readHeaders() throws Exception {
		return executor.readHeaders();
	}

	@Override
	public ResultSetMetadata getResult() throws Exception {
		return executor.getResult();
	}

	@Override
	public Exception getError() {
		return executor.getError();
	}

	private ServiceContext context;
	private Page currentPage;
	private long totalRows;
	private QueryExecutor executor;
	private boolean firstPass;
	private final int timeoutMillis;
	private PageBuffer pageBuffer;
	private QueryRequest request;
	private long startTime;

	private void recordTiming(String url, int rows, long t0) {
		MetadataProvider.recordTiming(context, url, rows, t0);
	}


}
