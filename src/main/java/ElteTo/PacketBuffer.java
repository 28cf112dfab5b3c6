/*
 * Builds a packet payload in memory and writes each integer low byte first. Wider writes are built
 * from narrower ones, and reset empties the buffer so the next packet can use it.
 */
package ElteTo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A packet payload built in memory; reset empties it for the next packet.
 */
public class PacketBuffer implements PacketWriter {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Override
	public void writeByte(int value) {
		out.write(value);
	}

	@Override
	public void writeShort(int value) {
		// ByteArrayOutputStream.write keeps only the low eight bits, so 0x1234 writes 0x34 and
		// then 0x12.
		writeByte(value);
		writeByte(value >>> 8);
	}

	@Override
	public void writeInt24(int value) {
		writeShort(value);
		writeByte(value >>> 16);
	}

	@Override
	public void writeInt(int value) {
		writeShort(value);
		writeShort(value >>> 16);
	}

	@Override
	public void writeLong(long value) {
		// Writes the low 32 bits first, then the high 32.
		writeInt((int) value);
		writeInt((int) (value >>> 32));
	}

	@Override
	public void writeBytes(byte[] bytes) {
		out.writeBytes(bytes);
	}

	@Override
	public void writeBytes(byte[] bytes, int offset, int count) {
		out.write(bytes, offset, count);
	}

	@Override
	public void writeString(String value, Charset charset) {
		writeBytes(PacketWriter.encode(value, charset));
	}

	@Override
	public byte[] toByteArray() {
		return out.toByteArray();
	}

	public void reset() {
		out.reset();
	}
}
