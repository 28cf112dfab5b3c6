/*
 * Builds length-limited prefix codes from per-symbol frequencies in counts, then writes symbols
 * through a BitWriter. A caller fills counts, calls buildLengths and setWriter, then calls
 * writeSymbol for each symbol; counts, lengths and codes are parallel arrays indexed by symbol.
 * buildLengths takes tree depths as lengths, clamps any above maxCodeLength, rebalances the rest,
 * then gives each length canonical codes stored bit-reversed.
 */
package ElteTo;

class HuffmanTable {
	public byte maxCodeLength = 15;
	public short[] counts;
	public short[] codes;
	public byte[] lengths;
	private BitWriter writer = null;

	static private byte[] bitReverse = null;

	static {
		// Entry i holds the four bits of i in reverse order, built from the first four entries:
		// entry 1 is 0x8, so entry 5 is 0x8+0x2 = 0xA.
		bitReverse = new byte[0x10];
		bitReverse[0] = 0x00;
		bitReverse[1] = 0x08;
		bitReverse[2] = 0x04;
		bitReverse[3] = 0x0c;
		for (int i = 0; i < 0x04; i++) {
			bitReverse[0x00 + 0x04 + i] = (byte) ((bitReverse[i] + 0x02) & 0x0f);
			bitReverse[0x08 + 0x00 + i] = (byte) ((bitReverse[i] + 0x01) & 0x0f);
			bitReverse[0x08 + 0x04 + i] = (byte) ((bitReverse[i] + 0x03) & 0x0f);
		}
	}

	public static final short reverseBits(int c0) throws RuntimeException {
		// Reverses the low 16 bits nibble by nibble, the reversed lowest nibble becoming the
		// highest; 0x8000 gives 0x0001.
		int codex = bitReverse[c0 & 0x0f] << 0x0c
				| bitReverse[(c0 >> 0x04) & 0x0f] << 0x08
				| bitReverse[(c0 >> 0x08) & 0x0f] << 0x04
				| bitReverse[c0 >> 0x0c] & 0x0f;
		return (short) codex;
	}

	public HuffmanTable(final int nVal, final int maxCodeLen) {
		maxCodeLength = (byte) maxCodeLen;
		counts = new short[nVal];
		codes = new short[nVal];
		lengths = new byte[nVal];
		for (int i = 0; i < nVal; i++) {
			counts[i] = 0;
			codes[i] = 0;
			lengths[i] = 0;
		}
	}

	public final void buildLengths() throws DnsException {
		try {
			buildTree(counts).assignLengths(lengths, 0);
			short[] localCounts = countLengths(lengths);
			assignCodes(lengths, localCounts);
		} catch (DnsException e) {
			// A failure with code 132 is resolved by fixSingleSymbol instead of being rethrown.
			if (e.getCode() == 132)
				fixSingleSymbol();
			else
				throw e;
		}
	}

	public void setWriter(final BitWriter modifiableBitWriter) {
		this.writer = modifiableBitWriter;
	}

	public void writeSymbol(int code) {
		writer.writeBits(codes[code], lengths[code]);
	}

	public int lastNonZero() {
		// Returns one past the last symbol with a nonzero length, and at least 1; lengths
		// {2,0,3,0} give 3.
		int nMax = lengths.length - 1;
		while (lengths[nMax] == 0 && nMax > 0)
			--nMax;
		return nMax + 1;
	}

	private HuffmanNode buildTree(short[] codeCounts)
			throws DnsException {
		HuffmanHeap heap = new HuffmanHeap(codeCounts, codeCounts.length);
		while (heap.size > 1) {
			HuffmanNode child1 = heap.poll();
			HuffmanNode child2 = heap.poll();
			HuffmanNode parent = new HuffmanNode(child1, child2);
			heap.add(parent);
		}
		return heap.poll();
	}

	private void limitLengths(byte[] codeLengths, short[] localCounts,
			int toRebalance) throws DnsException {

		// Moves leaves down to deeper levels, shortest lengths first, until the overflow cost
		// toRebalance has been repaid; a walk that reaches the table's start finds no leaf to move.
		for (int i = maxCodeLength; true;) {
			while (localCounts[--i] == 0 && i > 0) {
			}
			if (i == 0) {
				throw new DnsException(199, "More symbols than the code length limit allows.");
			}

			do {
				--localCounts[i];
				++localCounts[++i];
				// Pushing a leaf from depth i-1 to i repays 1 << (maxCodeLength-(i-1)) units; with
				// maxCodeLength 15, moving one from 14 to 15 repays 2.
				toRebalance -= 1 << ((maxCodeLength - (i - 1)));
			} while ((toRebalance > 0) && (i < maxCodeLength));

			if (toRebalance <= 0)
				break;
		}
		// An overshoot is repaid by moving -toRebalance/2 leaves from maxCodeLength back up one
		// level.
		if (toRebalance < 0) {
			localCounts[maxCodeLength] += (short) (toRebalance / 2);
			localCounts[maxCodeLength - 1] -= (short) (toRebalance / 2);
		}

		try {
			// Lengths go to symbols in heap poll order, longest lengths first.
			HuffmanHeap heap = new HuffmanHeap(counts, counts.length);
			for (int i = maxCodeLength; i >= 1; --i)
				for (int j = 0; j < localCounts[i]; j++)
					codeLengths[heap.poll().symbol] = ((byte) i);
		} catch (DnsException e) {
			if (e.getCode() == 132)
				throw new DnsException(
						199, "Unexpected trivial heap.");
			else
				throw e;
		}
	}

	/**
	 * Sums overflow from the deepest possible depth up to maxCodeLength+1, halving a carry at each
	 * level; two symbols at depth 16 with maxCodeLength 15 give 2.
	 */
	private int computeDeficit(int[] original) throws DnsException {
		int result = 0;

		int addIn = 0;
		for (int i = 100 + maxCodeLength - 1; i >= maxCodeLength + 1; i--) {
			if (addIn % 2 == 0) {
				addIn /= 2;
				result += original[i] + addIn;
				addIn += original[i];
			} else {
				throw new DnsException(
						199, "Uneven overflow.");
			}
		}
		return result;
	}

	private short[] countLengths(byte[] realLengths) throws DnsException {
		// Counts the clamped symbols by their original depth, which must stay below
		// 100+maxCodeLength.
		int[] originalLengths = new int[100 + maxCodeLength];
		for (int i = 0; i < 100 + maxCodeLength; i++)
			originalLengths[i] = 0;

		boolean lengthOverflow = false;
		short[] realCounts = new short[maxCodeLength + 1];
		for (int i = 0; i <= maxCodeLength; i++)
			realCounts[i] = 0;
		for (int i = 0; i < realLengths.length; i++) {
			if (realLengths[i] > maxCodeLength) {
				lengthOverflow = true;
				originalLengths[realLengths[i]]++;
				realLengths[i] = maxCodeLength;
			}
			realCounts[realLengths[i]]++;
		}
		if (lengthOverflow)
			limitLengths(
					realLengths,
					realCounts,
					computeDeficit(originalLengths));
		return realCounts;
	}

	private void assignCodes(byte[] lengths, short[] realCounts) throws DnsException {
		int pos = 0;
		realCounts[0] = 0;
		int[] minimumCode = new int[maxCodeLength + 1];
		for (int i = 1; i <= maxCodeLength; i++) {
			minimumCode[i] = pos;
			// Codes are laid out left-aligned in 16 bits: a length-i code takes 1 << (16-i) of the
			// space, so a complete set fills exactly 65536.
			pos += realCounts[i] << (16 - i);
		}
		if (pos != 65536) {
			throw new DnsException(199,
					"Codes do not add up");
		}

		for (int i = 0; i < lengths.length; i++) {
			if (lengths[i] != 0) {
				// Lengths {1,2,2} give 0x0000, 0x8000 and 0xC000 before reversal, since each
				// length's next code is one step of its size higher.
				codes[i] = reverseBits(minimumCode[lengths[i]]);
				minimumCode[lengths[i]] += 1 << (16 - lengths[i]);
			}
		}
	}

	private void fixSingleSymbol() {
		// At most one symbol is in use: give the first used symbol, or
		// symbol 0 when none is used, a code length of 1.
		int k = 0;
		while (k < counts.length) {
			if (counts[k] != 0)
				break;
			++k;
		}
		if (k != counts.length)
			lengths[k] = 1;
		else
			lengths[0] = 1;
	}

}
