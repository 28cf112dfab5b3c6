/*
 * Tests `HuffmanTable`, which builds length-limited canonical codes and writes them bit by bit,
 * and `SlidingWindowBuffer`, which expands back-references. `assertCompletePrefixCode` is the
 * shared check: every length lies between 1 and the limit, and the Kraft sum is exactly 1, so no
 * codeword is left unused.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import org.junit.jupiter.api.Test;

class CompressionTest {

	@Test
	void huffmanLengthsFormACompletePrefixCodeWithinTheLimit() {
		// Fibonacci counts make the unlimited tree 11 levels deep
		short[] fib = {1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144};
		// The second argument caps code lengths, here at 6 bits, the same limit the assertion
		// checks.
		HuffmanTable table = new HuffmanTable(fib.length, 6);
		System.arraycopy(fib, 0, table.counts, 0, fib.length);
		table.buildLengths();
		assertCompletePrefixCode(table, 6);
		// Symbol 0 has the smallest count, so its code may not be shorter than that of symbol 11,
		// which has the largest count.
		assertTrue(table.lengths[0] >= table.lengths[11]);
		// canonical: the codes of one length count up, stored bit-reversed
		HuffmanTable small = new HuffmanTable(4, 15);
		// Merging 1+1 gives 2, then 2+3 gives 5, then 5+5 gives 10, so the lengths are 1, 3, 3, 2.
		// The canonical codes 0, 110, 111 and 10, stored bit-reversed, become 0, 0x3, 0x7 and 0x1.
		small.counts = new short[] {5, 1, 1, 3};
		small.buildLengths();
		assertArrayEquals(new byte[] {1, 3, 3, 2}, small.lengths);
		assertArrayEquals(new short[] {0, 0x3, 0x7, 0x1}, small.codes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.setWriter(new BitWriter(out));
		// Bits go out least significant first: symbol 3 gives 1,0; symbol 0 gives 0; symbol 1
		// gives 1,1,0; symbol 2 gives 1,1,1. The trailing 0 makes ten bits. The first eight form
		// 0b11011001, and the last two stay unflushed, so only one byte appears. `lastNonZero`
		// gives 4, one past index 3, the last symbol with a nonzero length.
		for (int s : new int[] {3, 0, 1, 2}) {
			small.writeSymbol(s);
		}
		small.writeSymbol(0);
		assertArrayEquals(new byte[] {(byte) 0b11011001}, out.toByteArray());
		assertEquals(4, small.lastNonZero());

		// A lone used symbol still gets length 1, not 0, so it can be written.
		HuffmanTable single = new HuffmanTable(3, 15);
		single.counts[2] = 7;
		single.buildLengths();
		assertArrayEquals(new byte[] {0, 0, 1}, single.lengths);
	}

	@Test
	void moreSymbolsThanTheLengthLimitAllowsAreRefused() {
		// Two bits hold only four codes, so five used symbols cannot fit and `buildLengths` throws
		// code 199.
		HuffmanTable table = new HuffmanTable(5, 2);
		java.util.Arrays.fill(table.counts, (short) 1);
		assertEquals(199, assertThrows(DnsException.class, table::buildLengths).getCode());
	}

	@Test
	void manyOverflowedSymbolsOfOneLengthStillFitTheLimit() {
		// two heavy symbols push the other 255 more than 128 at a time below the 9-bit limit
		HuffmanTable table = new HuffmanTable(257, 9);
		java.util.Arrays.fill(table.counts, (short) 1);
		table.counts[0] = 3000;
		table.counts[1] = 1000;
		table.buildLengths();
		assertCompletePrefixCode(table, 9);
	}

	/**
	 * Each length contributes 2^-len. A sum of 1 within 1e-9 means a complete prefix code.
	 */
	private static void assertCompletePrefixCode(HuffmanTable table, int limit) {
		double kraft = 0;
		for (byte len : table.lengths) {
			assertTrue(len >= 1 && len <= limit);
			kraft += Math.pow(2, -len);
		}
		assertEquals(1.0, kraft, 1e-9);
	}

	@Test
	void windowRepeatsMatchesAndRejectsFarDistances() throws Exception {
		SlidingWindowBuffer window = new SlidingWindowBuffer(16, null);
		window.setLimit(16);
		window.readFrom(new DataInputStream(new ByteArrayInputStream("ab".getBytes())), 2);
		// Distances are one less than the step back. Distance 1 copies from two bytes back and
		// overlaps its own output, turning "ab" into "abababa". After the 'c', distance 0 repeats
		// it twice, giving "abababaccc".
		window.copyMatch(1, 5);
		window.putByte((byte) 'c');
		window.copyMatch(0, 2);
		byte[] out = new byte[16];
		assertEquals(10, window.copyOut(out, 0));
		assertEquals("abababaccc", new String(out, 0, 10));
		// With the limit at 2, only part of the five-byte copy from five back ("baccc") is done.
		// The rest stays pending until the limit is raised and `flushPending` finishes it.
		window.setLimit(2);
		window.copyMatch(4, 5);
		assertTrue(window.hasPending());
		window.setLimit(16);
		window.flushPending();
		assertEquals(5, window.copyOut(out, 0));
		assertEquals("baccc", new String(out, 0, 5));
		// Distance 15 reaches 16 bytes back, the whole window and more than the 15 bytes written
		// so far.
		assertThrows(CorruptedInputException.class, () -> window.copyMatch(15, 1));
	}
}
