/*
 * Reads a packet payload forward from a cursor that starts at zero. Each read moves the cursor
 * past the bytes it consumed, and integers are assembled low byte first.
 */
package ElteTo;

import java.nio.charset.Charset;

/**
 * Reads the payload of a MySQL protocol packet: integers little-endian, strings in a charset.
 */
public class PacketReader {

	private final byte[] data;
	private int position;

	public PacketReader(byte[] data) {
		this.data = data;
	}

	public boolean hasRemaining() {
		return position < data.length;
	}

	public int readUnsignedByte() {
		return data[position++] & 0xff;
	}

	public int readUnsignedShort() {
		return readUnsignedByte() | readUnsignedByte() << 8;
	}

	public int readUnsignedInt24() {
		return readUnsignedShort() | readUnsignedByte() << 16;
	}

	public long readInt() {
		// The high half is widened to long before the shift, so a set top bit still gives a
		// positive value, up to 4294967295.
		return readUnsignedShort() | (long) readUnsignedShort() << 16;
	}

	public long readLong() {
		// readInt never returns a negative value, so shifting the second word into the upper 32
		// bits leaves the first word's bits intact.
		return readInt() | readInt() << 32;
	}

	public byte[] readBytes(int count) {
		byte[] bytes = java.util.Arrays.copyOfRange(data, position, position + count);
		position += count;
		return bytes;
	}

	public String readString(int length, Charset charset) {
		return decode(readBytes(length), 0, length, charset);
	}

	/** The bytes left, as text. */
	public String readRest(Charset charset) {
		return readString(data.length - position, charset);
	}

	public void skip(int count) {
		position += count;
	}

	public static String decode(byte[] bytes, int offset, int length, Charset charset) {
		return new String(bytes, offset, length, charset);
	}
}
