/*
 * Checks that RangeInputStream reaches its offset even when the wrapped stream's skip moves one
 * byte per call. A length of -1 reads to the end, and an offset past the end fails on the first
 * read.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

class RangeInputStreamTest {

	/** A stream whose skip moves at most one byte, as InputStream.skip allows. */
	static InputStream shortSkipping(String text) {
		return new FilterInputStream(new ByteArrayInputStream(text.getBytes())) {
			@Override
			public long skip(long n) throws IOException {
				return super.skip(Math.min(n, 1));
			}
		};
	}

	static String readAll(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			sb.append((char) c);
		}
		return sb.toString();
	}

	@Test
	void readsTheRangeAfterShortSkips() throws IOException {
		// Offset 3 with length 4 reads "3456"; offset 7 with length -1 reads the rest, "789".
		assertEquals("3456", readAll(new RangeInputStream(shortSkipping("0123456789"), 3, 4, true)));
		assertEquals("789", readAll(new RangeInputStream(shortSkipping("0123456789"), 7, -1, true)));
	}

	@Test
	void anOffsetPastTheEndFailsOnRead() {
		// The source has only two bytes, so offset 5 cannot be reached; construction succeeds and
		// the error comes from read.
		RangeInputStream in = new RangeInputStream(shortSkipping("01"), 5, 1, true);
		assertThrows(IOException.class, in::read);
	}
}
