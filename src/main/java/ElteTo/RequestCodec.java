package ElteTo;

/**
 * Holds a request's header and body together with its encoded bytes.
 */
class RequestCodec {
	/** The header instance. */
	public RequestHeader header = new RequestHeader();

	/** The body instance. */
	public RequestBody body = new RequestBody();

	/** The encoded bytes. */
	public byte[] payload = GlobalConstants.EMPTY_BYTES;

	/**
	 * Writes the header and body to the given buffer and keeps its bytes.
	 * 
	 * @param temp
	 *            software buffer on which the encoding will take place
	 * @param flags
	 *            additional request parameters
	 */
	public void encode(final EncodingBuffer temp, final int flags) {
		// The flags are written first, then the header, then the body; a decoder must read them in
		// that same order.
		temp.writeFlags(flags);
		header.writeTo(temp);
		body.writeTo(temp);
		payload = temp.requestBytes();
		// The buffer is reset after its bytes are taken, so the same temp can be reused for the
		// next request.
		temp.endRequest();
	}
}
