package ElteTo;

import java.io.ByteArrayOutputStream;

/**
 * A DER value decoded incrementally: decode may be called again with more bytes until done. A
 * node reads its tag and length, then its body (by default the content bytes), then finishes in
 * decodeContent.
 */
class Asn1Object {

	/** The tag this node is encoded with. */
	public int tag;
	/** The tag found by decode. */
	public int decodedTag;
	/** The content found by decode. */
	public byte[] data = GlobalConstants.EMPTY_BYTES;
	/**
	 * Once set, decode returns at once and consumes nothing.
	 */
	public boolean done;
	/** Where the tag and the content began in the buffer that held them. */
	public int tagStart;
	/**
	 * This is the position after the header bytes, in the buffer of the call that finished the
	 * header.
	 */
	public int tagEnd;
	protected boolean constructed;
	private boolean present = true;

	/** Header bytes seen so far, then the content length still to come. */
	private final ByteArrayOutputStream header = new ByteArrayOutputStream();
	private boolean headerDone;
	protected int remaining;
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();

	public void setConstructed(boolean constructed) {
		this.constructed = constructed;
	}

	public boolean isPresent() {
		return present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	/** The tag byte at a position. */
	public int tagAt(byte[] b, int i) {
		// The mask gives 0..255, since Java bytes are signed.
		return b[i] & 0xff;
	}

	protected int readByte(byte[] b, int i) {
		return b[i] & 0xff;
	}

	public void encode(DerWriter writer) throws DnsException {
		writer.writePrimitive(data, tag);
	}

	public byte[] getEncoded() {
		DerWriter writer = new DerWriter();
		encode(writer);
		return writer.toByteArray();
	}

	/** Decodes from position i; returns the position reached. */
	public int decode(byte[] b, int i) throws DnsException {
		if (done) {
			return i;
		}
		if (!headerDone) {
			// This is set again on each call until the header is complete.
			tagStart = i;
			while (!headerDone && i < b.length) {
				// Bytes are taken one at a time so that no content byte is swallowed as header.
				header.write(b[i++]);
				headerDone = parseHeader(header.toByteArray());
			}
			tagEnd = i;
			if (!headerDone) {
				return i;
			}
		}
		return decodeBody(b, i);
	}

	private boolean parseHeader(byte[] h) {
		if (h.length < 2) {
			return false;
		}
		int first = h[1] & 0xff;
		// A second byte above 0x80 means the next (byte & 0x7f) bytes hold the length; otherwise
		// the byte is the length.
		int n = first > 0x80 ? first & 0x7f : 0;
		if (h.length < 2 + n) {
			return false;
		}
		decodedTag = h[0] & 0xff;
		// In short form 0x05 gives a length of 5.
		remaining = n == 0 ? first : 0;
		for (int k = 0; k < n; k++) {
			// The length bytes are big-endian: 0x82 0x01 0x00 gives n = 2 and a length of 256.
			remaining = remaining << 8 | h[2 + k] & 0xff;
		}
		return true;
	}

	/** Reads the body; by default the content bytes, then finishes. */
	protected int decodeBody(byte[] b, int i) throws DnsException {
		// Only what this buffer holds is taken; the rest is read on a later call.
		int n = Math.min(remaining, b.length - i);
		content.write(b, i, n);
		remaining -= n;
		if (remaining > 0) {
			return i + n;
		}
		return decodeContent(b, i + n);
	}

	/** Marks the node done and hands the content to {@link #decode()}. */
	protected int decodeContent(byte[] b, int i) throws DnsException {
		data = content.toByteArray();
		// A preset tag is kept for encoding; otherwise the decoded one is used.
		if (tag == 0) {
			tag = decodedTag;
		}
		done = true;
		// The hook runs after data is filled and done is set.
		decode();
		return i;
	}

	/** Hook for subclasses that read {@link #data}. */
	protected void decode() throws DnsException {
	}
}
