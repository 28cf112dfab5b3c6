package ElteTo;

/**
 * An HTTP answer the driver received.
 */
class HttpResponse {

	/**
	 * Header lookups ignore case, as in HttpHeaders.
	 */
	public final HttpHeaders headers = new HttpHeaders();
}
