package ElteTo;

import java.nio.charset.Charset;

/**
 * What one HTTP exchange was: the base URI, where it was redirected, the media type asked for, and
 * how its body is encoded.
 */
abstract class ContentTypeBase {

	protected final String baseUri;
	protected final String redirectTarget;
	/**
	 * Holds the media type the request asked for, as a ContentPath.
	 */
	protected final ContentPath contentType;

	protected ContentTypeBase(String baseUri, String redirectTarget, ContentPath contentType) {
		this.baseUri = baseUri;
		this.redirectTarget = redirectTarget;
		this.contentType = contentType;
	}

	public abstract int getEncodingBits();

	public abstract Charset getCharset();

	public abstract int getCharsetBits();

	public abstract HttpHeaders getHeaders();

	public abstract RequestContext getRequestContext();

	public abstract HttpRequest getRequest();

	public abstract HttpResponse getResponse();
}
