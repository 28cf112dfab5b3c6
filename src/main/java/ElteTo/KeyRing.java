package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * An OpenPGP key ring read from its binary transferable form; verification uses its primary key.
 */
class KeyRing {

	private final PgpPacket primaryKey;

	KeyRing(byte[] keyData) {
		PgpPacket key = null;
		for (PgpPacket p : readPackets(keyData)) {
			// Tag 6 is the OpenPGP public key packet; only the first one is the primary key, and
			// other packets are skipped.
			if (key == null && p.getType() == 6) {
				key = p;
			}
		}
		if (key == null) {
			throw new DnsException(118, "The key ring holds no public key packet.");
		}
		primaryKey = key;
	}

	/** The body of the primary public key packet. */
	public byte[] getPrimaryKeyBody() {
		return primaryKey.getData();
	}

	/** Splits OpenPGP data into packets, old and new format, typed by their tag. */
	public static List<PgpPacket> readPackets(byte[] data) {
		List<PgpPacket> packets = new ArrayList<>();
		for (int i = 0; i < data.length;) {
			int ctb = data[i++] & 0xff;
			int tag;
			long len;
			// Bit 0x40 marks a new-format header, with the tag in the low six bits.
			if ((ctb & 0x40) != 0) {
				tag = ctb & 0x3f;
				int first = data[i++] & 0xff;
				if (first < 192) {
					len = first;
				} else if (first < 224) {
					// A two-octet length: first 192 and next 0 give 192; first 223 and next 255
					// give 8383.
					len = (first - 192 << 8) + (data[i++] & 0xff) + 192;
				} else {
					// Any first octet from 224 up reads the next four octets as the length.
					len = readLength(data, i, 4);
					i += 4;
				}
			} else {
				// Old format: the tag is in bits 5 to 2, and the low two bits pick a 1, 2 or 4
				// octet length, or 3 for a body that runs to the end.
				tag = ctb >> 2 & 0xf;
				int n = new int[] {1, 2, 4, 0}[ctb & 3];
				len = n == 0 ? data.length - i : readLength(data, i, n);
				i += n;
			}
			PgpPacket p = new PgpPacket();
			p.init(tag, false);
			p.load(java.util.Arrays.copyOfRange(data, i, (int) (i + len)), (int) len);
			packets.add(p);
			i += (int) len;
		}
		return packets;
	}

	private static long readLength(byte[] data, int i, int n) {
		long v = 0;
		while (n-- > 0) {
			// Big-endian: the first octet is the most significant.
			v = v << 8 | data[i++] & 0xff;
		}
		return v;
	}
}
