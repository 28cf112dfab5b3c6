package ElteTo;

/**
 * An HTTP request the driver sends.
 */
class HttpRequest {

	public final HttpHeaders headers = new HttpHeaders();
}
