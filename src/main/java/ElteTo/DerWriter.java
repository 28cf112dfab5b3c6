package ElteTo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Writes DER: primitive values, constructed values begun and ended in turn, and constructed
 * values made by wrapping what was written so far.
 */
class DerWriter {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** Tag and start of each constructed value begun and not yet ended. */
	private final int[] tags = new int[64];
	private final int[] starts = new int[64];
	private int depth;

	/** Appends bytes that are already encoded. */
	public void write(byte[] encoded) {
		out.writeBytes(encoded);
	}

	public void writePrimitive(byte[] content, int tag) {
		out.write(tag);
		int len = content.length;
		// Lengths up to 127 fit in one byte. Longer ones are 0x80 plus the count of length bytes:
		// 300 gives 0x82 0x01 0x2C.
		if (len < 128) {
			out.write(len);
		} else {
			byte[] l = BigInteger.valueOf(len).toByteArray();
			// toByteArray adds a zero sign byte when the top bit is set, as for 200. It is not a
			// length byte.
			int skip = l[0] == 0 ? 1 : 0;
			out.write(0x80 | (l.length - skip));
			out.write(l, skip, l.length - skip);
		}
		out.writeBytes(content);
	}

	/** Wraps everything written so far in one value of the given tag. */
	public void writeTag(int tag) {
		// Everything written so far, earlier values included, becomes the content.
		byte[] content = out.toByteArray();
		out.reset();
		writePrimitive(content, tag);
	}

	public void beginSequence() {
		beginSequence(0x30);
	}

	/** Begins a constructed value of the given tag (a SEQUENCE, a SET or an explicit tag). */
	public void beginSequence(int tag) {
		depth++;
		tags[depth] = tag;
		// An offset into the output. endSequence cuts everything after it into the content.
		starts[depth] = out.size();
	}

	/** Ends the constructed value begun last, wrapping what was written since. */
	public void endSequence() {
		// Values end innermost first, each rewriting the buffer once.
		byte[] all = out.toByteArray();
		int start = starts[depth];
		out.reset();
		out.write(all, 0, start);
		byte[] content = new byte[all.length - start];
		System.arraycopy(all, start, content, 0, content.length);
		writePrimitive(content, tags[depth--]);
	}

	public void writeInt(int value) {
		// BigInteger gives the minimal two's-complement bytes: 128 gives 0x00 0x80.
		writePrimitive(BigInteger.valueOf(value).toByteArray(), 2);
	}

	public void writeOid(String oid) {
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 1; i < arcs.length; i++) {
			// The first two arcs share one subidentifier, 40*X+Y, so "1.2.840" starts with 42.
			long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
			// OR-ing with 1 keeps an arc of 0 at shift 0. Base 128 is written high group first
			// with the continuation bit, so 840 gives 0x86 0x48.
			int shift = 63 - Long.numberOfLeadingZeros(arc | 1);
			for (shift -= shift % 7; shift > 0; shift -= 7) {
				body.write((int) (0x80 | (arc >>> shift) & 0x7f));
			}
			body.write((int) (arc & 0x7f));
		}
		writePrimitive(body.toByteArray(), 6);
	}

	/**
	 * Writes text with the tag its form calls for: dotted digits as an OBJECT IDENTIFIER, a
	 * 13-character time as UTCTime, a 15-character one as GeneralizedTime, other text as UTF8String.
	 */
	public void writeString(String text) {
		// Any dotted-digit text becomes an OID, so "1.0" cannot be written as a UTF8String.
		if (text.matches("\\d+(\\.\\d+)+")) {
			writeOid(text);
		} else if (text.matches("\\d{12}Z|\\d{14}Z")) {
			// 13 characters (YYMMDDHHMMSSZ) is UTCTime, tag 23. 15 characters is GeneralizedTime,
			// tag 24.
			writePrimitive(text.getBytes(StandardCharsets.US_ASCII), text.length() == 13 ? 23 : 24);
		} else {
			writePrimitive(text.getBytes(StandardCharsets.UTF_8), 12);
		}
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
