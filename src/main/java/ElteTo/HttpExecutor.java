package ElteTo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends an HTTP request with java.net.http and keeps the answer: status, headers (names in lower
 * case) and body, which also goes to a response buffer and a listener when they are set.
 */
public class HttpExecutor {

	private final HttpRequest request;
	private ResponseBuffer buffer;
	private ExtendedTraceSink listener;
	private int statusCode;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private byte[] body = new byte[0];
	private List<String> cookies = List.of();

	public HttpExecutor(HttpRequest request) {
		this.request = request;
	}

	/** An executor of exchanges (execute(HttpExchange)). */
	public HttpExecutor() {
		this(null);
	}

	/** Sends the exchange's request; the status and headers go to the exchange, and an answer that is no success is an error. */
	public void execute(HttpExchange exchange) throws SqlException {
		// A fresh executor is used for each exchange, so no state carries over from earlier calls.
		HttpExecutor sent = new HttpExecutor(exchange.getRequest());
		try {
			sent.execute();
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		// The answer is recorded before the status check, so a caller that catches the error can
		// still read the headers and cookies.
		exchange.setAnswer(sent.statusCode, sent.headers, sent.cookies);
		if (sent.statusCode >= 300) {
			throw Exceptions.create(262146, ErrorCategory.HTTP, "The request to {0} was answered {1}: {2}", exchange.getRequest().getUrl(), sent.statusCode,
					new String(sent.body, java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	/** Where the body goes as it arrives. */
	public void setResponseHandler(ResponseBuffer buffer) {
		this.buffer = buffer;
	}

	/** Told of the body, as one chunk, and of the status when the request ends. */
	public void setCallback(ExtendedTraceSink listener) {
		this.listener = listener;
	}

	public void post() throws Exception {
		request.setMethod("POST");
		execute();
	}

	public void put() throws Exception {
		request.setMethod("PUT");
		execute();
	}

	/** Sends the request with its own method. */
	public void execute() throws Exception {
		// Only whether maxRedirects is above 0 matters here: above 0 follows redirects, and 0
		// returns the redirect answer itself.
		HttpClient.Builder clientBuilder = HttpClient.newBuilder().followRedirects(request.getMaxRedirects() > 0 ? HttpClient.Redirect.NORMAL : HttpClient.Redirect.NEVER);
		java.net.http.HttpRequest.Builder requestBuilder = java.net.http.HttpRequest.newBuilder(URI.create(request.getUrl()));
		if (request.timeout > 0) {
			requestBuilder.timeout(Duration.ofSeconds(request.timeout));
		}
		// header() adds values rather than replacing them, so a Content-Type or Authorization also
		// set by name here goes out twice.
		for (Map.Entry<String, String> h : request.headers.entries().entrySet()) {
			requestBuilder.header(h.getKey(), h.getValue());
		}
		// Content-Type is sent only with a body.
		if (request.getContentType() != null && (request.getBody() != null || request.getStream() != null)) {
			requestBuilder.header("Content-Type", request.getContentType());
		}
		if (!PlatformInfo.isEmpty(request.getSessionId())) {
			requestBuilder.header("Authorization", request.getSessionId());
		}
		byte[] data = request.getBody();
		if (data == null && request.getStream() != null) {
			// The stream is read whole into memory and consumed; it is not closed here.
			data = request.getStream().readAllBytes();
		}
		// With no method set, a request with a body is a POST and one without is a GET.
		requestBuilder.method(request.getMethod() != null ? request.getMethod() : data == null ? "GET" : "POST", data == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofByteArray(data));
		HttpResponse<InputStream> response = clientBuilder.build().send(requestBuilder.build(), HttpResponse.BodyHandlers.ofInputStream());
		statusCode = response.statusCode();
		cookies = response.headers().allValues("set-cookie");
		for (Map.Entry<String, List<String>> h : response.headers().map().entrySet()) {
			// Repeated headers are joined with ", ". Names are lower-cased so that lookups such as
			// "content-type" match.
			headers.put(h.getKey().toLowerCase(), String.join(", ", h.getValue()));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = response.body()) {
			// The whole body is buffered first, so the buffer and the listener each get it as one
			// chunk.
			in.transferTo(out);
		}
		body = out.toByteArray();
		if (buffer != null) {
			buffer.append(body);
		}
		if (listener != null) {
			// The listener hears the body first, then the status.
			listener.onBlob(1, 0, body.length, body);
			listener.onCode(statusCode);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The answer's headers, by lower-case name. */
	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getContentType() {
		return headers.get("content-type");
	}

	public byte[] getBody() {
		return body;
	}

	/** The request has been read whole; there is nothing held open. */
	public void close() {
	}
}
