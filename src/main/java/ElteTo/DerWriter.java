package ElteTo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Writes DER: primitive values, and constructed values made by wrapping what was written so far.
 */
class DerWriter {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Appends bytes that are already encoded. */
	public void write(byte[] encoded) {
		out.writeBytes(encoded);
	}

	public void writePrimitive(byte[] content, int tag) {
		out.write(tag);
		int len = content.length;
		if (len < 128) {
			out.write(len);
		} else {
			byte[] l = BigInteger.valueOf(len).toByteArray();
			int skip = l[0] == 0 ? 1 : 0;
			out.write(0x80 | (l.length - skip));
			out.write(l, skip, l.length - skip);
		}
		out.writeBytes(content);
	}

	/** Wraps everything written so far in one value of the given tag. */
	public void writeTag(int tag) {
		byte[] content = out.toByteArray();
		out.reset();
		writePrimitive(content, tag);
	}

	public void writeOid(String oid) {
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 1; i < arcs.length; i++) {
			long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
			int shift = 63 - Long.numberOfLeadingZeros(arc | 1) ;
			for (shift -= shift % 7; shift > 0; shift -= 7) {
				body.write((int) (0x80 | (arc >>> shift) & 0x7f));
			}
			body.write((int) (arc & 0x7f));
		}
		writePrimitive(body.toByteArray(), 6);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
