package ElteTo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

/**
 * Root of the bundled components: an owner, a lock object, and named properties set or read
 * through {@link #config(String)}. It talks to one server: by UDP datagrams (sendRaw,
 * waitForResponse, answers to onResponse) or by HTTP requests (setUrl, setBody, execute, answers
 * to onHeader and onBody).
 */
class HttpComponent {

	protected final Object owner;
	protected final Object lock;
	/**
	 * Keys ignore case, so "Timeout=5" and "timeout" address the same property.
	 */
	private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** Id of the next request. */
	protected int queryId;
	/** Detail of the log events, 0 to 3. */
	protected int logLevel = 1;
	/** Whether to close the connection after an answer that ends with an error. */
	protected int retries;
	private int timeout = 60;
	private boolean enabled;
	private String server = "";
	private UdpTransport udp;

	/** Bytes a range upload sends at a time. */
	protected int chunkSize = 4 * 1024 * 1024;
	protected boolean useOAuth;
	/** The Range header of the next request. */
	protected TextValue range = new TextValue();
	/** Where the next range upload starts. */
	protected long position;
	/** The query parameters and the headers of the next request (NamedValue). */
	protected java.util.Vector queryEntries = new java.util.Vector();
	protected java.util.Vector headerEntries = new java.util.Vector();
	protected boolean keepConnection;
	/** An XML answer, such as an error document. */
	protected XmlDocument xml = new XmlDocument();
	private String authorization = "";
	private String otherHeaders = "";
	private long contentLength = -1;
	private HttpResponse<byte[]> lastResponse;

	private HttpClient client;
	private String url = "";
	private String contentType;
	private String accept;
	private byte[] body;
	private boolean plainText;
	private byte[] responseBody = GlobalConstants.EMPTY_BYTES;
	private String remoteHost = "";
	private int remotePort;

	HttpComponent(Object owner, Object lock) {
		this.owner = owner;
		this.lock = lock;
	}

	/**
	 * "Name=Value" sets a property and returns ""; "Name" returns its value.
	 */
	public String config(String configurationString) throws DnsException {
		int eq = configurationString.indexOf('=');
		// Only the first '=' splits, so a value may itself hold '='. The name is trimmed but the
		// value is not: "A = b=c" sets "A" to " b=c".
		return eq < 0 ? getProperty(new PropertyRequest(configurationString.trim(), null))
				: getProperty(new PropertyRequest(configurationString.substring(0, eq).trim(), configurationString.substring(eq + 1)));
	}

	/**
	 * The hook that components override for their own properties; the rest are kept here.
	 */
	protected String getProperty(PropertyRequest request) throws DnsException {
		if (request.isGet()) {
			// An unknown name reads as "", the same as a name set to "".
			return properties.getOrDefault(request.getName(), "");
		}
		properties.put(request.getName(), request.getValue());
		return "";
	}

	/** The timeout in seconds; 0 waits without limit. */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setEnabled(boolean enabled) throws DnsException {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	private UdpTransport udp() {
		if (udp == null) {
			// Created on first use; isActive and closeConnection do not create it.
			udp = new UdpTransport(null, lock, this);
		}
		return udp;
	}

	public boolean isActive() {
		return udp != null && udp.isActive();
	}

	public void setActive(boolean active) throws DnsException {
		udp().setActive(active);
	}

	/** The server as "host", "host:port" or "[IPv6]:port". */
	public void setServer(String server) throws DnsException {
		// Null becomes "", so the address and port parsers never see null.
		this.server = server == null ? "" : server.trim();
	}

	public String getServer() {
		return server;
	}

	public String getServerAddress() {
		if (server.startsWith("[")) {
			// A bracketed IPv6 address yields the text inside the brackets: "[::1]:53" gives
			// "::1".
			return server.substring(1, server.indexOf(']'));
		}
		int colon = server.indexOf(':');
		// Only a single colon marks a port. "host:8053" gives "host", while "::1" or "fe80::1" is
		// returned whole.
		return colon > 0 && colon == server.lastIndexOf(':') ? server.substring(0, colon) : server;
	}

	/** The port given with the server, else 53. */
	public int getPort() {
		int colon = server.lastIndexOf(':');
		// A port counts only after "]" in the bracketed form, or after a lone colon. "[::1]:5353"
		// gives 5353, and "::1" or "[::1]" gives 53. A non-numeric port throws
		// NumberFormatException.
		boolean hasPort = server.startsWith("[") ? server.lastIndexOf(']') < colon : colon > 0 && colon == server.indexOf(':');
		return hasPort ? Integer.parseInt(server.substring(colon + 1)) : 53;
	}

	public void finish() throws DnsException {
		closeConnection();
	}

	/** Called when no answer came in time, before the timeout is raised. */
	void onTimeout(int timeout) throws DnsException {
	}

	public void sendRaw(byte[] data) throws DnsException {
		udp().sendQuery(data);
	}

	/** Waits until an answer is signalled on the lock, or raises the timeout. */
	public void waitForResponse() throws DnsException {
		// The conversion is done in long so a large timeout cannot overflow int. A value of 0
		// makes wait block until notified.
		long ms = timeout * 1000L;
		long start = System.currentTimeMillis();
		synchronized (lock) {
			try {
				lock.wait(ms);
			} catch (InterruptedException e) {
				InterruptHandler.handle(e);
			}
		}
		// wait does not say why it returned, so elapsed time decides; a timeout of 0 never raises
		// one.
		if (ms > 0 && System.currentTimeMillis() - start >= ms) {
			onTimeout(timeout);
			throw new DnsException(301, "Timeout: no answer within " + timeout + " seconds.");
		}
	}

	public void finishRequest() {
		udp().complete();
	}

	public void closeConnection() {
		if (udp != null) {
			udp.abort();
		}
	}

	/** Hands an error to onError, with the code of a DnsException. */
	public void reportError(Exception error) {
		onError(error instanceof DnsException ? ((DnsException) error).getCode() : 0, error.getMessage());
	}

	/** Called with each answer from the server. */
	public void onResponse(byte[] response, String host, int port) {
	}

	public void onError(int code, String message) {
	}

	/** The settings a session starts from: the component's properties. */
	public Map<String, String> getSettings() {
		return properties;
	}

	/** Starts a new HTTP session. */
	public void startSession(Map<String, String> settings) {
		// A timeout of 0 still gets a 60-second connect limit. Redirects are followed for the
		// whole session, except from https to http.
		client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(timeout > 0 ? timeout : 60))
				.followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	/** Whether request and answer bodies go as they are, with no content encoding. */
	public void setPlainText(boolean plainText) {
		this.plainText = plainText;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBody(byte[] data, int offset, int length) {
		// The data is copied, so the caller may reuse its array; offset + length must stay within
		// data.
		body = java.util.Arrays.copyOfRange(data, offset, offset + length);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	/**
	 * Operations are numbered from 0. Both 0 and any number past the end mean GET, and a negative
	 * number throws.
	 */
	private static final String[] VERBS = {"GET", "GET", "POST", "HEAD", "DELETE", "PUT"};

	/** Sends the request, 1 GET or 2 POST; the answer goes to onHeader and onBody. */
	public void execute(int method) throws DnsException {
		execute(method, false);
	}

	/**
	 * Sends the request with the verb of the operation (1 GET, 2 POST, 3 HEAD, 4 DELETE, 5 PUT),
	 * the other headers, the authorization and the range; the answer goes to onHeader and onBody.
	 * An error status goes to checkErrorHeader, then to throwServiceError.
	 */
	public void execute(int method, boolean rawResponse) throws DnsException {
		// The session starts lazily from the current properties. disconnect and abortTransfer drop
		// it, so the next call builds a new one.
		if (client == null) {
			startSession(getSettings());
		}
		URI uri = URI.create(url);
		HttpRequest.Builder request = HttpRequest.newBuilder(uri);
		if (timeout > 0) {
			request.timeout(Duration.ofSeconds(timeout));
		}
		if (contentType != null) {
			request.header("Content-Type", contentType);
		}
		if (accept != null) {
			request.header("Accept", accept);
		}
		if (!plainText) {
			request.header("Accept-Encoding", "identity");
		}
		if (!authorization.isEmpty()) {
			request.header("Authorization", authorization);
		}
		if (range.length() > 0) {
			request.header("Range", range.value());
		}
		// Lines split on CRLF only, and a line with no colon or a leading colon is skipped. Names
		// HttpClient restricts, such as Host, make header throw IllegalArgumentException.
		for (String line : otherHeaders.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		request.method(VERBS[method < VERBS.length ? method : 0],
				body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		HttpResponse<byte[]> response;
		try {
			response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch (Exception e) {
			throw new DnsException(151, "HTTP request to " + url + " failed: " + e);
		} finally {
			// The body is dropped even when sending fails, so a retry must set it again.
			body = null;
		}
		lastResponse = response;
		remoteHost = uri.getHost();
		// With no port in the URL, the scheme's default is used: 443 for https, 80 otherwise.
		remotePort = uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
		// Each header value reaches onHeader as its own "Name: value" line, before any error is
		// raised.
		response.headers().map().forEach((name, values) -> values.forEach(v -> onHeader(name + ": " + v)));
		responseBody = response.body();
		// Any status from 300 up is an error. checkErrorHeader may raise first, and the base
		// throwServiceError always throws, so onBody is not reached.
		if (response.statusCode() >= 300) {
			checkErrorHeader();
			TextValue error = new TextValue();
			error.setBytes(responseBody, responseBody.length);
			throwServiceError(error);
		}
		// The Content-Type header goes where onBody takes a charset. The flags array is fresh and
		// is not read back.
		onBody(responseBody, "HTTP " + response.statusCode(), response.headers().firstValue("Content-Encoding").orElse(""),
				response.headers().firstValue("Content-Type").orElse(""), new boolean[1]);
	}

	public byte[] getResponseBody() {
		return responseBody;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	/** Ends the HTTP session, unless told to keep it. */
	public void disconnect(boolean keepSession, boolean wait) throws DnsException {
		if (!keepSession) {
			client = null;
		}
	}

	/** Ends the current transfer. */
	public void finishTransfer() {
		body = null;
	}

	public void abortTransfer() {
		body = null;
		client = null;
	}

	/** Waits for the answer of the current transfer. */
	public void flushTransfer() {
		waitForResponse();
	}

	public void onHeader(String header) {
	}

	public void onBody(byte[] body, String description, String contentEncoding, String charset, boolean[] flags) {
	}

	/** scheme://host:port of the URL. */
	public String getBaseUri() {
		URI uri = URI.create(url);
		return uri.getScheme() + "://" + uri.getRawAuthority();
	}

	/** Clears the request settings and the answer. */
	public void reset() {
		clearRequest();
		endRequest();
		responseBody = GlobalConstants.EMPTY_BYTES;
		lastResponse = null;
	}

	public String getOtherHeaders() {
		return otherHeaders;
	}

	/** Headers of the next request, as "Name: value" lines. */
	public void setOtherHeaders(String headers) {
		otherHeaders = headers;
	}

	public void setRange(String range) {
		this.range.set(range);
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public void addQueryParam(String name, String value) {
		queryEntries.add(new NamedValue(name, value));
	}

	/** Sets a header of the next request, replacing one of the same name. */
	public void setHeader(String name, String value) {
		for (Object o : headerEntries) {
			if (((NamedValue) o).getName().equalsIgnoreCase(name)) {
				((NamedValue) o).value = value;
				return;
			}
		}
		headerEntries.add(new NamedValue(name, value));
	}

	public boolean containsName(java.util.Vector entries, String name) {
		for (Object o : entries) {
			if (((NamedValue) o).getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public void setContentLength(long length) {
		contentLength = length;
	}

	/** Whether a body set for the next request is waiting; the name is that of its source. */
	public boolean hasBufferedBody(String name) {
		return body != null;
	}

	public long bufferLength(TextValue buffer) {
		return buffer.length();
	}

	/** Sends the body waiting for the request, or the file at the path when one is named. */
	public void sendFromSource(String fqn, int method, String path) throws DnsException {
		// A named path takes precedence over a buffered body; with neither, an empty body is sent.
		byte[] data = body;
		try {
			if (!path.isEmpty()) {
				data = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
			}
		} catch (java.io.IOException e) {
			throw new DnsException(152, "Could not read " + path + ": " + e.getMessage());
		}
		byte[] out = data == null ? GlobalConstants.EMPTY_BYTES : data;
		send(fqn, method, out, out.length, false);
	}

	/** Ends writing a body. */
	public void endWrite() {
		body = null;
		contentLength = -1;
	}

	/** Sends data to the URL with the operation's verb. */
	protected void send(String fqn, int method, byte[] data, int length, boolean rawResponse) throws DnsException {
		try {
			setUrl(fqn);
			// A negative length sends all of data.
			setBody(data, 0, length < 0 ? data.length : length);
			execute(method, rawResponse);
		} finally {
			// Runs on failure too. The connection closes unless it is kept, and the request
			// settings are cleared either way.
			if (!keepConnection) {
				closeConnection();
			}
			endRequest();
			clearRequest();
		}
	}

	/** Sends one range of an upload. */
	protected void sendChunk(TextValue chunk, long offset) throws DnsException {
	}

	/** Clears the body and the length of the next request. */
	protected void clearRequest() {
		body = null;
		contentLength = -1;
	}

	/** Clears the query parameters and the headers of the request that ended. */
	public void endRequest() {
		queryEntries.clear();
		headerEntries.clear();
	}

	/** Raises the error an error status carries in a header; this component reads none. */
	protected void checkErrorHeader() throws DnsException {
	}

	/** Raises the error of an error answer's body. */
	protected void throwServiceError(TextValue error) throws DnsException {
		throw new DnsException(151, "HTTP error " + (lastResponse == null ? "" : lastResponse.statusCode()) + ": " + error.value());
	}

	public String getResponseHeader(String name) {
		return lastResponse == null ? "" : lastResponse.headers().firstValue(name).orElse("");
	}

	public byte[] responseBytes() {
		return responseBody;
	}

	public String decodeText(byte[] data) {
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The length of the text; 0 for null. */
	public int textLength(String text) {
		return text == null ? 0 : text.length();
	}

	/** Adds the parts of the text between separators to the list. */
	public void split(String text, String separator, StringList parts) {
		// The separator is matched literally, not as a regex. String.split drops trailing empty
		// parts, so "a,b,," gives two parts.
		for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
			parts.addItem(part);
		}
	}

	/** Appends the HTTP verb of the operation. */
	public void appendVerb(int method, TextValue out) {
		out.appendText(VERBS[method < VERBS.length ? method : 0]);
	}

	public void resetXml() {
		xml = new XmlDocument();
	}

	/** Selects the node at the path of the XML answer. */
	public void selectPath(String path) throws DnsException {
		if (!xml.select(path)) {
			throw new DnsException(153, "No node at " + path + ".");
		}
	}

	public String nodeText() {
		return xml.text();
	}

	/** Selects the node at the path and tells whether it is there. */
	public boolean hasPath(String path) {
		return xml.select(path);
	}
}
