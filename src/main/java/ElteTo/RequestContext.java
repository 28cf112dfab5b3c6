package ElteTo;

/**
 * Where a request was made: the component that made it.
 */
class RequestContext {

	/**
	 * The component the request came from, as the constructor was given it.
	 */
	public final HttpComponent connection;

	RequestContext(HttpComponent connection) {
		this.connection = connection;
	}
}
