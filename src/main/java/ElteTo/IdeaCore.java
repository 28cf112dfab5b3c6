package ElteTo;

import java.math.BigInteger;

/**
 * The IDEA block function and its key schedules: 52 16-bit subkeys, 8 rounds and an output
 * transform over a 64-bit block.
 */
final class IdeaCore {

	private IdeaCore() {
	}

	/** Fills the 52 encryption subkeys from a 16-byte key: the key rotated left by 25 bits each 8. */
	public static void expandKey(byte[] key, short[] subkeys) {
		int[] z = new int[52];
		for (int i = 0; i < 8; i++) {
			// Words are big-endian 16-bit: key bytes 0x12, 0x34 give 0x1234.
			z[i] = (key[2 * i] & 0xff) << 8 | key[2 * i + 1] & 0xff;
		}
		for (int i = 8; i < 52; i++) {
			// Each group of 8 words is the previous 128 bits rotated left by 25. Word i takes the
			// low 7 bits of one word and the high 9 of the next, wrapping within the group at
			// positions 6 and 7.
			int a = (i & 7) < 7 ? z[i - 7] : z[i - 15];
			int b = (i & 7) < 6 ? z[i - 6] : z[i - 14];
			z[i] = ((a & 0x7f) << 9 | b >> 7) & 0xffff;
		}
		for (int i = 0; i < 52; i++) {
			subkeys[i] = (short) z[i];
		}
	}

	/** Fills the decryption subkeys: the encryption subkeys inverted, in reverse order. */
	public static void invertKey(short[] ek, short[] dk) {
		int k = 0;
		int p = 52;
		for (int round = 0; round < 9; round++) {
			int t1 = inverse(ek[k++] & 0xffff);
			// This is the additive inverse modulo 2^16: 1 becomes 0xffff.
			int t2 = -ek[k++] & 0xffff;
			int t3 = -ek[k++] & 0xffff;
			dk[--p] = (short) inverse(ek[k++] & 0xffff);
			// The two additive keys change places in the inner rounds, where the halves are swapped.
			boolean inner = round > 0 && round < 8;
			dk[--p] = (short) (inner ? t2 : t3);
			dk[--p] = (short) (inner ? t3 : t2);
			dk[--p] = (short) t1;
			if (round < 8) {
				// The two multiply-add keys keep their order, only moved into the layout filled
				// from the end.
				int t = ek[k++];
				dk[--p] = ek[k++];
				dk[--p] = (short) t;
			}
		}
	}

	/** Encrypts or decrypts the 8-byte block in place, as the subkeys say. */
	public static void processBlock(byte[] block, short[] subkeys) {
		int x0 = word(block, 0), x1 = word(block, 2), x2 = word(block, 4), x3 = word(block, 6);
		int k = 0;
		for (int round = 0; round < 8; round++) {
			x0 = mul(x0, subkeys[k++] & 0xffff);
			x1 = (x1 + subkeys[k++]) & 0xffff;
			x2 = (x2 + subkeys[k++]) & 0xffff;
			x3 = mul(x3, subkeys[k++] & 0xffff);
			int t0 = x1;
			int t1 = x2;
			x2 = mul(x2 ^ x0, subkeys[k++] & 0xffff);
			x1 = mul(((x1 ^ x3) + x2) & 0xffff, subkeys[k++] & 0xffff);
			x2 = (x2 + x1) & 0xffff;
			x0 ^= x1;
			x3 ^= x2;
			// The final round's swap of the middle halves is undone by the output transform, which
			// writes x2 before x1.
			x1 ^= t1;
			x2 ^= t0;
		}
		put(block, 0, mul(x0, subkeys[k++] & 0xffff));
		// put keeps only the low 16 bits, so the sum needs no mask.
		put(block, 2, x2 + subkeys[k++]);
		put(block, 4, x1 + subkeys[k++]);
		put(block, 6, mul(x3, subkeys[k] & 0xffff));
	}

	/** Multiplication modulo 2^16 + 1, where 0 stands for 2^16. */
	private static int mul(int x, int y) {
		// 0 stands for 2^16, which is -1 modulo 65537, so 0 times y is -y: mul(0, 1) gives 65536,
		// written as 0.
		if (x == 0) {
			return (65537 - y) & 0xffff;
		}
		if (y == 0) {
			return (65537 - x) & 0xffff;
		}
		// Both operands are below 2^16, so the product fits in 32 bits but may be negative as an
		// int. >>> keeps hi unsigned, and since 2^16 is -1, the result is lo - hi. 256 * 256 gives
		// lo 0, hi 1, hence 65536, written as 0.
		int p = x * y;
		int lo = p & 0xffff;
		int hi = p >>> 16;
		return (lo - hi + (lo < hi ? 65537 : 0)) & 0xffff;
	}

	private static int inverse(int x) {
		// 0 and 1 are their own inverses, 0 standing for 2^16. 65537 is prime, so every other
		// value has an inverse.
		return x <= 1 ? x : BigInteger.valueOf(x).modInverse(BigInteger.valueOf(65537)).intValue();
	}

	private static int word(byte[] b, int off) {
		return (b[off] & 0xff) << 8 | b[off + 1] & 0xff;
	}

	private static void put(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 8);
		b[off + 1] = (byte) v;
	}
}
