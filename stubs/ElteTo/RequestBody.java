package ElteTo;

/**
 * Stand-in for the request body of a protocol whose layout is not in this code: it writes the bytes it
 * was given.
 */
class RequestBody {

	public byte[] data = GlobalConstants.EMPTY_BYTES;

	/** Writes this part to the buffer. */
	public void writeTo(EncodingBuffer buffer) {
		buffer.write(data);
	}
}
