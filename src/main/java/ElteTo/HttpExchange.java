package ElteTo;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One request and the answer it got: the status and the headers, by lower-case name, each cookie a
 * Set-Cookie header sets also by the cookie's own name (its value and attributes).
 */
public class HttpExchange {

	private final HttpRequest request;
	private int statusCode;
	private final Hashtable<String, String> headers = new Hashtable<>();

	/** Without followRedirects a redirect is the answer, its headers kept. */
	public HttpExchange(HttpRequest request, boolean followRedirects) {
		this.request = request;
		if (!followRedirects) {
			// With 0 redirects, a 3xx answer comes back itself. The executor stores its status,
			// headers and cookies here before raising it as an error.
			request.setMaxRedirects(0);
		}
	}

	public HttpRequest getRequest() {
		return request;
	}

	/** A form body, posted. */
	public void setBody(String body) {
		request.setBody(body);
		// A content type that is already set is kept.
		if (request.getContentType() == null) {
			request.setContentType("application/x-www-form-urlencoded");
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Hashtable<String, String> getHeaders() {
		return headers;
	}

	void setAnswer(int statusCode, Map<String, String> headers, List<String> cookies) {
		this.statusCode = statusCode;
		this.headers.putAll(headers);
		for (String cookie : cookies) {
			int eq = cookie.indexOf('=');
			if (eq > 0) {
				// A cookie is keyed by its own name, case kept, beside the lower-case header
				// names, so a cookie named like a header replaces it. "sid=abc; Path=/" is stored
				// as sid -> "abc; Path=/"; a nameless cookie is skipped.
				this.headers.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1));
			}
		}
	}
}
