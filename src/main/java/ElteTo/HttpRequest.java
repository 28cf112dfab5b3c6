package ElteTo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP request to send: URL, method, headers, body and the Vault session it goes under.
 */
public class HttpRequest {

	private String url;
	/** Null until set: the request is then a POST when it has a body, else a GET. */
	private String method;
	public final HttpHeaders headers = new HttpHeaders();
	private String contentType;
	private byte[] body;
	private InputStream stream;
	private String sessionId;
	/**
	 * Five redirects by default. The executor only reads whether the value is 0 or above 0.
	 */
	private int maxRedirects = 5;
	/** Seconds to wait for an answer; 0 waits as long as it takes. */
	int timeout;

	public HttpRequest() {
	}

	/** A request under a connection's settings: its Timeout in seconds. */
	public HttpRequest(DataRow properties, ServiceContext connection) {
		// Only the connection's timeout, in seconds, is taken.
		this.timeout = ConnectionTask.getTimeout(connection);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	/** GET, POST, PUT or DELETE, in any case. */
	public void setMethod(String method) {
		// Upper-cased so that "post" and "POST" compare alike. Null restores the default chosen by
		// whether there is a body.
		this.method = method == null ? null : method.toUpperCase();
	}

	public void setHeader(String name, String value) {
		headers.set(name, value);
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setBody(String body) {
		// Text is encoded as UTF-8, and null clears the body.
		this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
	}

	public InputStream getStream() {
		return stream;
	}

	/** A body read from the stream when the request is sent. */
	public void setStream(InputStream stream) {
		// A body set as bytes takes precedence over the stream.
		this.stream = stream;
	}

	public String getSessionId() {
		return sessionId;
	}

	/** The Vault session the request goes under, sent as its Authorization header. */
	public void setSessionId(String sessionId) {
		// Sent as the Authorization header value, with no scheme word added.
		this.sessionId = sessionId;
	}

	public int getMaxRedirects() {
		return maxRedirects;
	}

	/** How many redirects are followed; 0 gives the redirect answer itself. */
	public void setMaxRedirects(int maxRedirects) {
		this.maxRedirects = maxRedirects;
	}
}
