package ElteTo;

/**
 * Names of the HTTP headers that tell how a body is encoded.
 */
final class HeaderNames {

	public static final String ENCODING_KEY = "Content-Transfer-Encoding";
	public static final String CHARSET_KEY = "Charset";
	public static final String CONTENT_TYPE = "Content-Type";

	/**
	 * This class holds constants only and is never instantiated.
	 */
	private HeaderNames() {
	}
}
