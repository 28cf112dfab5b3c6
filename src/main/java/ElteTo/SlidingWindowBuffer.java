/*
 * Decoded bytes are written at writePos in three ways: one at a time, as uncompressed runs read
 * from a stream, or as matches copied from earlier output. They are then copied out in chunks.
 * setLimit bounds each chunk, and a match cut short by the limit is held as pending until
 * flushPending.
 */
package ElteTo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sliding-window buffer holding the LZ77 dictionary while decoding.
 */
public final class SlidingWindowBuffer {
	private final byte[] window;
	private int readPos;
	private int writePos;
	/**
	 * filled is the highest position ever written, so match offsets may reach back into older,
	 * wrapped data.
	 */
	private int filled;
	private int limit;
	private int pendingLength;
	private int pendingDistance;
	public SlidingWindowBuffer(int windowSize, byte[] dictionary) {
		readPos = 0;
		writePos = 0;
		filled = 0;
		limit = 0;
		pendingLength = 0;
		pendingDistance = 0;
		window = new byte[windowSize];
		if(dictionary != null) {
			writePos = Math.min(dictionary.length, windowSize);
			filled = writePos;
			readPos = writePos;
			// Only the last windowSize bytes of the dictionary are kept. readPos equals writePos,
			// so these bytes are never copied out.
			System.arraycopy(dictionary, dictionary.length - writePos, window, 0, writePos);
		}
	}
	public void reset() {

		readPos =  0;
		writePos = 0;
		filled = 0;
		limit = 0;
		window[window.length - 1] = (byte) 0;
	}
	public void setLimit(int size) {

		// Example: window 8, writePos 6 and size 5 leave 2 free bytes, so limit becomes 8.
		if (window.length - writePos <= size) {
			limit = window.length;
		} else {
			limit = writePos + size;
		}
	}
	public boolean hasRemaining() {

		return writePos < limit;
	}
	public boolean hasPending() {

		return pendingLength > 0;
	}
	public int position() {

		return writePos;
	}
	public int getByteBack(int index) {

		// Index 0 is the last written byte. With window 8 and writePos 2, index 3 gives -2, which
		// wraps to position 6.
		int pos = writePos - index - 1;
		if (index >= writePos) {
			pos += window.length;
		}

		return window[pos] & 0xff;
	}
	public void putByte(byte b) {

		window[writePos++] = b;
		if (filled < writePos) {
			filled = writePos;
		 }
	}
	public void copyMatch(int offset, int length) throws IOException {
		// offset is the distance minus one. Copying byte by byte lets the source overlap the
		// destination, so offset 0 with length 4 repeats the last byte four times.
		if (offset >= 0 && offset < filled) {
			int size = Math.min(limit - writePos, length);
			pendingLength = length - size;
			pendingDistance = offset;

			int start = writePos - offset - 1;
			if (offset >= writePos) {
				start += window.length;
			}

			do {
				window[writePos++] = window[start++];
				if (start == window.length) {
					start = 0;
				}
			}
			while (--size > 0);

			if (filled < writePos) {
				filled = writePos;
			}
		}
		else {
			throw new CorruptedInputException();
		}
	}
	public void flushPending() throws IOException {
		if (pendingLength <= 0)
			return;

		// Call 'copyMatch' with the saved arguments.
		copyMatch(pendingDistance, pendingLength);
	}
	public void readFrom(DataInputStream in, int size)
	throws IOException {
		size = Math.min(window.length - writePos, size);
		in.readFully(window, writePos, size);
		writePos += size;
		if (filled < writePos) {
			filled = writePos;
		 }
	}
	public int copyOut(byte[] output, int index) {
		int length = writePos - readPos;
		// When the window is full, writes restart at 0 and readPos follows, so the next chunk
		// begins at the start of the window.
		if (writePos == window.length) {
			writePos = 0;
		}
		System.arraycopy(window, readPos, output, index, length);
		readPos = writePos;
		return length;
	}
}
