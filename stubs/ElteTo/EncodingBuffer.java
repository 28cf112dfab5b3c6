package ElteTo;

/**
 * Stand-in for the encoding buffer of a protocol whose layout is not in this code: it collects
 * flags as four big-endian bytes and the parts' bytes as they are written.
 */
class EncodingBuffer {

	private final TextValue bytes = new TextValue();

	/** Writes flags. */
	public void writeFlags(int flags) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			bytes.appendByte((byte) (flags >>> shift));
		}
	}

	/** Writes a part's bytes. */
	public void write(byte[] part) {
		bytes.appendBytes(part);
	}

	/** The bytes of a request. */
	public byte[] requestBytes() {
		return bytes.getBytes();
	}

	/** Empties the buffer after a request. */
	public void endRequest() {
		bytes.clear();
	}

	/** Empties the buffer before a response. */
	public void beginResponse() {
		bytes.clear();
	}

	/** The bytes of a response. */
	public byte[] responseBytes() {
		return bytes.getBytes();
	}

	/** Empties the buffer after a response. */
	public void endResponse() {
		bytes.clear();
	}
}
