/*
 * Holds the request, response and headers of one exchange and passes the base URI of the parent
 * connection, the redirect target and the content path to the base type. The getters only return
 * the values given to the constructor; no other state is kept.
 */
package ElteTo;

import java.nio.charset.Charset;

/**
 * Content type details for one request and response. The encoding and charset are read from the
 * response headers.
 */
final class ContentTypeInfo extends ContentTypeBase {

	private final HttpHeaders headers;
	private final RequestContext parent;
	private final HttpRequest request;
	private final HttpResponse response;

	public ContentTypeInfo(RequestContext parent, HttpRequest request, String redirectTarget, ContentPath contentType, HttpHeaders headers, HttpResponse response) {
		super(parent.connection.getBaseUri(), redirectTarget, contentType);
		this.parent = parent;
		this.request = request;
		this.headers = headers;
		this.response = response;
	}

	@Override
	public int getEncodingBits() {
		final String contentEncoding = this.response.headers.get(HeaderNames.ENCODING_KEY);
		CharsetMapping mapping = CharsetMapping.forName(contentEncoding);
		// An encoding header value that CharsetMapping does not recognise gives 8 bits.
		return mapping == null ? 8 : mapping.getBits();
	}

	@Override
	public Charset getCharset() {
		String charsetName = this.response.headers.get(HeaderNames.CHARSET_KEY);
		// getCharset and getCharsetBits use the same fallback, so the charset and its bit width
		// always come from the same header.
		if (PlatformInfo.isEmpty(charsetName)) {
			// When the charset header is empty, the charset of the Content-Type header is used.
			charsetName = this.response.headers.get(HeaderNames.CONTENT_TYPE);
		}
		final CharsetMapping mapping = CharsetMapping.forName(charsetName);
		// An unrecognised name gives CharsetMapping.DEFAULT.
		return mapping != null ? mapping.getCharset() : CharsetMapping.DEFAULT;
	}

	@Override
	public int getCharsetBits() {
		String charsetName = this.response.headers.get(HeaderNames.CHARSET_KEY);
		if (PlatformInfo.isEmpty(charsetName)) {
			charsetName = this.response.headers.get(HeaderNames.CONTENT_TYPE);
		}
		final CharsetMapping mapping = CharsetMapping.forName(charsetName);
		// An unrecognised name gives 8 bits, the same width getEncodingBits reports for an unknown
		// encoding.
		return mapping != null ? mapping.getBits() : 8;
	}

	@Override
	public HttpHeaders getHeaders() {
		// Returns the headers passed to the constructor, not the response headers that the charset
		// and encoding getters read.
		return this.headers;
	}

	@Override
	public RequestContext getRequestContext() {
		return this.parent;
	}

	@Override
	public HttpRequest getRequest() {
		return this.request;
	}

	@Override
	public HttpResponse getResponse() {
		return this.response;
	}

}
