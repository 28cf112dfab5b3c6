/*
 * Checks RingBuffer back-copies over a 4-byte window that wraps, and that close writes everything
 * to the output stream.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class RingBufferTest {

	@Test
	void writesAndCopiesAcrossTheWrapPoint() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RingBuffer ring = new RingBuffer();
		ring.reset(4);
		ring.setOutput(out);
		ring.writeByte((byte) 'a');
		ring.writeByte((byte) 'b');
		ring.writeByte((byte) 'c');
		// three bytes from two back repeat "bc" and run over the wrap point
		ring.copyBack(1, 3);
		// peekBack(0) is the newest byte and peekBack(1) the one before. After "abc" plus the
		// copied "bcb", they are b and c.
		assertEquals('b', ring.peekBack(0));
		assertEquals('c', ring.peekBack(1));
		// Distance 0 repeats the newest byte, so two copies add "bb", and close must flush all
		// eight bytes.
		ring.copyBack(0, 2);
		ring.close();
		assertEquals("abcbcbbb", out.toString("US-ASCII"));
	}
}
