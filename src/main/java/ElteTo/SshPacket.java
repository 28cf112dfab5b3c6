package ElteTo;

import java.util.Arrays;

/**
 * An SSH packet payload written byte by byte at a position.
 */
class SshPacket {

	private byte[] data = new byte[64];
	private int length;
	private int position;

	public void setLength(int length) {
		this.length = length;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void writeByte(byte b) {
		// The buffer doubles when the position reaches its end: 64, 128, 256 ...
		if (position >= data.length) {
			data = Arrays.copyOf(data, data.length * 2);
		}
		data[position++] = b;
		// Length only grows here: writing back over earlier bytes keeps a longer length set
		// before.
		length = Math.max(length, position);
	}

	public byte[] getBytes() {
		// A copy of the first length bytes; anything written past them is left out.
		return Arrays.copyOf(data, length);
	}
}
