package ElteTo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Reads DER as a cursor: constructed values are entered and left, primitive values are read in
 * turn. Reading past the end of the value entered throws a DnsException.
 */
class DerReader {

	private final byte[] data;
	private int pos;
	/** End of each value entered; the outermost is the end of the data. */
	private final int[] ends = new int[64];
	private int depth;

	DerReader(byte[] data) {
		this.data = data;
		ends[0] = data.length;
	}

	private int end() {
		return ends[depth];
	}

	public boolean hasMore() {
		return pos < end();
	}

	/** The tag of the next value, or -1 at the end of the value entered. */
	public int peekTag() {
		// The tag is the single byte at pos, 0 to 255.
		return hasMore() ? data[pos] & 0xff : -1;
	}

	/** Reads a tag and a length; returns the length and leaves the position at the content. */
	private int header(int expectedTag) {
		int tag = peekTag();
		if (tag < 0 || (expectedTag >= 0 && tag != expectedTag)) {
			throw new DnsException(446, "Expected tag " + expectedTag + " but found " + tag + " at " + pos + ".");
		}
		pos++;
		// Short form: a length byte below 0x80 is the length itself.
		int len = data[pos++] & 0xff;
		if (len > 0x80) {
			// Long form: the low seven bits count the big-endian length bytes that follow. 0x82
			// 0x01 0x00 gives 256.
			int n = len & 0x7f;
			len = 0;
			while (n-- > 0) {
				len = len << 8 | data[pos++] & 0xff;
			}
		}
		// Many length bytes can shift into a negative value. Either way, a value running past the
		// end of the one entered is refused.
		if (len < 0 || pos + len > end()) {
			throw new DnsException(446, "Bad length at " + pos + ".");
		}
		return len;
	}

	public void beginSequence() {
		beginSequence(0x30);
	}

	/** Enters a constructed value of the given tag (a SEQUENCE, a SET or an explicit tag). */
	public void beginSequence(int tag) {
		int len = header(tag);
		// This end now bounds hasMore and header until endSequence.
		ends[++depth] = pos + len;
	}

	/** Leaves the value entered last, skipping what was not read of it. */
	public void endSequence() {
		// Jumps to the recorded end, so members that were not read are skipped.
		pos = ends[depth--];
	}

	/** The content of the next primitive value, whatever its tag. */
	public byte[] readBytes() {
		int len = header(-1);
		byte[] b = new byte[len];
		System.arraycopy(data, pos, b, 0, len);
		pos += len;
		return b;
	}

	/** The next value whole: tag, length and content. */
	public byte[] readEncoded() {
		int start = pos;
		int len = header(-1);
		pos += len;
		byte[] b = new byte[pos - start];
		System.arraycopy(data, start, b, 0, b.length);
		return b;
	}

	public boolean readBoolean() {
		// Any non-zero first byte is true. Empty content throws ArrayIndexOutOfBoundsException.
		return readBytes()[0] != 0;
	}

	private int markPos;

	/** Marks the position, for {@link #markedBytes()}. */
	public void mark() {
		markPos = pos;
	}

	/** The bytes read since the mark. */
	public byte[] markedBytes() {
		// Only meaningful when mark was called at or before the current position.
		return java.util.Arrays.copyOfRange(data, markPos, pos);
	}

	public int readInt() {
		// Read as two's complement. Values wider than 32 bits keep only their low 32 bits.
		return new BigInteger(readBytes()).intValue();
	}

	public String readOid() {
		byte[] b = readBytes();
		StringBuilder sb = new StringBuilder();
		long arc = 0;
		for (int i = 0; i < b.length; i++) {
			arc = arc << 7 | b[i] & 0x7f;
			if ((b[i] & 0x80) == 0) {
				if (sb.length() == 0) {
					// The first subidentifier packs two arcs as 40*X+Y with X at most 2: 42 gives
					// 1.2, and 85 gives 2.5.
					int first = (int) Math.min(arc / 40, 2);
					sb.append(first).append('.').append(arc - 40L * first);
				} else {
					sb.append('.').append(arc);
				}
				arc = 0;
			}
		}
		return sb.toString();
	}

	/** A string value as text: an OBJECT IDENTIFIER in dotted form, a BMPString from UTF-16, the rest from UTF-8. */
	public String readString() {
		int tag = peekTag();
		if (tag == 6) {
			return readOid();
		}
		// Tag 30 (BMPString) has two big-endian bytes per character.
		return new String(readBytes(), tag == 30 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
	}

	/** A UTCTime or GeneralizedTime value. */
	public Asn1Time readValue() {
		return new Asn1Time(readString());
	}
}
