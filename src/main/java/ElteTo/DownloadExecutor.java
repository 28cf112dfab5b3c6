package ElteTo;

/**
 * Downloads what a request gives into a writer, which it then closes; an HTTP error, or an answer
 * whose responseStatus is FAILURE, is an error, and nothing is written.
 */
public class DownloadExecutor {

	private final HttpRequest request;
	private final AttachmentWriter writer;

	/**
	 * The connection is not kept.
	 */
	public DownloadExecutor(HttpRequest request, AttachmentWriter writer, ServiceContext connection) {
		this.request = request;
		this.writer = writer;
	}

	public void run() throws SqlException {
		HttpExecutor executor = new HttpExecutor(request);
		try {
			executor.execute();
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		} finally {
			// The executor is closed before its status and body are read.
			executor.close();
		}
		// An error throws here, before anything is written. The writer is then not closed.
		String error = RestOperationHandler.errorOf(executor, new OpSettings());
		if (error != null) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "{0}", error);
		}
		writer.write(executor.getBody());
		// The writer is closed only after a successful write.
		writer.close();
	}
}
