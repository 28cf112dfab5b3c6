package ElteTo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * A bit writer: codes are written least significant bit first, and each full byte goes to the
 * stream.
 */
class BitWriter {

	private final OutputStream out;
	private int bits;
	private int count;

	BitWriter(OutputStream out) {
		this.out = out;
	}

	/** Writes the low len bits of code. */
	public void writeBits(short code, byte len) {
		// The code is masked to len bits and placed above the bits pending: with 3 pending, a
		// 3-bit code fills bits 3 to 5.
		bits |= (code & 0xffff & ((1 << len) - 1)) << count;
		count += len;
		try {
			// Fewer than 8 bits stay pending until more are written; write keeps only the low 8 of
			// bits.
			while (count >= 8) {
				out.write(bits);
				bits >>>= 8;
				count -= 8;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
