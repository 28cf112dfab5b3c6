package ElteTo;

/**
 * The media type a request asked for, such as "application/json".
 */
class ContentPath {

	/**
	 * Held exactly as the request context built it.
	 */
	public final String mediaType;

	ContentPath(String mediaType) {
		this.mediaType = mediaType;
	}
}
