package ElteTo;

/**
 * Downloads what a request gives into a writer, which it then closes; an HTTP error is an error.
 */
public class DownloadExecutor {

	private final HttpRequest request;
	private final AttachmentWriter writer;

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
			executor.close();
		}
		if (executor.getStatusCode() >= 400) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "HTTP {0}: {1}", executor.getStatusCode(), new String(executor.getBody(), java.nio.charset.StandardCharsets.UTF_8));
		}
		writer.write(executor.getBody());
		writer.close();
	}
}
