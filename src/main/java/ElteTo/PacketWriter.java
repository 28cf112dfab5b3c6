package ElteTo;

import java.nio.charset.Charset;

/**
 * Writes the payload of a MySQL protocol packet: integers little-endian, strings in a charset.
 */
public interface PacketWriter {

	void writeByte(int value);

	void writeShort(int value);

	void writeInt24(int value);

	void writeInt(int value);

	void writeLong(long value);

	void writeBytes(byte[] bytes);

	void writeBytes(byte[] bytes, int offset, int count);

	void writeString(String value, Charset charset);

	/**
	 * The bytes written so far, in the order written.
	 */
	byte[] toByteArray();

	/**
	 * The charset decides the byte count, so the byte length may differ from the string's length.
	 */
	static byte[] encode(String value, Charset charset) {
		return value.getBytes(charset);
	}
}
