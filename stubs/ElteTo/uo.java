package ElteTo;

/**
 * Stand-in for the encoding buffer of a protocol whose layout is not in this code: it collects
 * flags as four big-endian bytes and the parts' bytes as they are written.
 */
class uo {

	private final TextValue bytes = new TextValue();

	/** Writes flags. */
	public void a(int flags) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			bytes.appendByte((byte) (flags >>> shift));
		}
	}

	/** Writes a part's bytes. */
	public void a(byte[] part) {
		bytes.appendBytes(part);
	}

	/** The bytes of a request. */
	public byte[] s() {
		return bytes.getBytes();
	}

	/** Empties the buffer after a request. */
	public void j() {
		bytes.clear();
	}

	/** Empties the buffer before a response. */
	public void k() {
		bytes.clear();
	}

	/** The bytes of a response. */
	public byte[] q() {
		return bytes.getBytes();
	}

	/** Empties the buffer after a response. */
	public void l() {
		bytes.clear();
	}
}
