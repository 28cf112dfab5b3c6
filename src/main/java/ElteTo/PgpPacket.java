package ElteTo;

import java.nio.charset.StandardCharsets;

/**
 * An OpenPGP packet or subpacket body: loaded as bytes and parsed on first use by readBody,
 * written back by writeBody. This base keeps the body as it is.
 */
class PgpPacket {

	/** Text built by toString. */
	protected TextValue text = new TextValue();
	protected int type;
	protected boolean critical;
	/**
	 * Empty body and parsed true: a fresh packet has nothing to read.
	 */
	private byte[] body = GlobalConstants.EMPTY_BYTES;
	private int pos;
	private boolean parsed = true;

	protected void init(int type, boolean critical) {
		this.type = type;
		this.critical = critical;
	}

	public int getType() {
		return type;
	}

	public void load(byte[] data, int length) {
		// Copies the first length bytes; a length past the array pads with zeros.
		body = java.util.Arrays.copyOf(data, length);
		// Parsing waits until first use.
		parsed = false;
	}

	public void reset() {
		body = GlobalConstants.EMPTY_BYTES;
		// Marked unparsed, so the next use reads the empty body.
		parsed = false;
	}

	protected void ensureParsed() {
		if (!parsed) {
			// Set before readBody, so a call back into ensureParsed from readBody does not parse
			// again.
			parsed = true;
			// Each parse reads from the start of the body.
			pos = 0;
			readBody();
		}
	}

	/** The body as writeBody writes it. */
	public byte[] getData() {
		// Parsed first, so writeBody sees the fields readBody set.
		ensureParsed();
		TextValue out = new TextValue();
		writeBody(out);
		return out.getBytes();
	}

	public int getDataLength() {
		// Builds the whole body just to count it.
		return getData().length;
	}

	/** The body bytes as loaded. */
	protected byte[] body() {
		return body;
	}

	protected void readBody() throws DnsException {
	}

	protected void writeBody(TextValue output) throws DnsException {
		output.appendBytes(body);
	}

	/** Reads an unsigned big-endian number of n bytes from the body. */
	protected int readInt(int n) {
		// Checked before reading, so a short body throws 118 and pos does not move.
		if (pos + n > body.length) {
			throw new DnsException(118, "The packet body ends early.");
		}
		int v = 0;
		while (n-- > 0) {
			// Big-endian: bytes 01 02 give 258; n is at most 4 to fit an int.
			v = v << 8 | body[pos++] & 0xff;
		}
		return v;
	}

	protected void readBytes(TextValue dest, int n) {
		if (pos + n > body.length) {
			throw new DnsException(118, "The packet body ends early.");
		}
		dest.appendBytes(body, pos, n);
		pos += n;
	}

	protected void writeString(TextValue output, String s) {
		output.appendText(s);
	}

	protected void writeInt(TextValue output, int value, int n) {
		// Highest byte first: value 258 with n of 2 writes 01 02.
		for (int shift = 8 * (n - 1); shift >= 0; shift -= 8) {
			output.appendByte((byte) (value >>> shift));
		}
	}

	@Override
	public String toString() {
		// The text buffer is cleared and reused on each call.
		text.clear();
		text.appendText("Type: " + type + (critical ? " (critical)" : ""));
		return text.getString();
	}

	/** The body as UTF-8 text. */
	protected String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
