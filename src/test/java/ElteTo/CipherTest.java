/*
 * Checks the project's block-cipher classes against the JDK providers and Bouncy Castle.
 * `lastBlock` builds a reference value by running JDK CBC encryption under an all-zero IV and
 * keeping only the final ciphertext block. The first two tests compare
 * `FeedbackCipherMode.processAll` with that value for AES and DESede. The IDEA test checks
 * `IdeaCipherEngine` in ECB and CBC against Bouncy Castle's `IDEAEngine` and round-trips both
 * directions.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class CipherTest {

	/**
	 * With a zero IV, the last CBC block depends on every input block, which is what a CBC-MAC is.
	 * `blockSize` sets both the IV length and the size of the returned slice. For example, 33
	 * bytes under AES with PKCS5 padding encrypt to 48 bytes, and bytes 32 to 47 are returned.
	 */
	static byte[] lastBlock(String transformation, String algorithm, byte[] key, int blockSize, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(new byte[blockSize]));
		byte[] out = c.doFinal(data);
		return Arrays.copyOfRange(out, out.length - blockSize, out.length);
	}

	@Test
	void cbcMacIsTheLastCbcBlock() throws Exception {
		byte[] key = new byte[16];
		Arrays.fill(key, (byte) 7);
		FeedbackCipherMode mac = new FeedbackCipherMode(new SymmetricAlgorithm("AES", null), key);
		// 33 bytes is one past two AES blocks, so the padded reference is used. The 32-byte copy
		// below is block-aligned and is compared against `NoPadding`, so `processAll` must add no
		// extra block when the length is a block multiple.
		byte[] data = new byte[33];
		assertArrayEquals(lastBlock("AES/CBC/PKCS5Padding", "AES", key, 16, data), mac.processAll(data));
		byte[] full = Arrays.copyOf(data, 32);
		assertArrayEquals(lastBlock("AES/CBC/NoPadding", "AES", key, 16, full), mac.processAll(full));
	}

	@Test
	void aSixtyFourBitCipherTakesAnEightByteIv() throws Exception {
		byte[] key = new byte[24];
		Arrays.fill(key, (byte) 3);
		FeedbackCipherMode mac = new FeedbackCipherMode(new SymmetricAlgorithm("DESede", null), key);
		// 12 bytes pad to 16 for the 8-byte DESede block, so the MAC is the second block and its
		// length follows the cipher, not AES's 16.
		byte[] data = "twelve bytes".getBytes();
		byte[] result = mac.processAll(data);
		assertEquals(8, result.length);
		assertArrayEquals(lastBlock("DESede/CBC/PKCS5Padding", "DESede", key, 8, data), result);
	}

	@Test
	void ideaMatchesBouncyCastleBothWays() throws Exception {
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) (i * 17 + 1);
		}
		// Exactly one 8-byte IDEA block, so ECB without padding accepts it unchanged.
		byte[] block = "8 bytes!".getBytes();
		IDEAEngine bc = new IDEAEngine();
		bc.init(true, new KeyParameter(key));
		byte[] expected = new byte[8];
		bc.processBlock(block, 0, expected, 0);
		// ECB (mode 2) without padding (1)
		IdeaCipherEngine ecb = new IdeaCipherEngine(key, null, 2, 0, 1);
		assertArrayEquals(expected, ecb.encrypt(block));
		assertArrayEquals(block, ecb.decrypt(expected));
		// CBC (mode 1) with PKCS#7 padding (2)
		byte[] iv = "initvect".getBytes();
		IdeaCipherEngine cbc = new IdeaCipherEngine(key, iv, 1, 0, 2);
		// These 31 bytes pad under PKCS#7 to 32, or four IDEA blocks, hence the length check
		// below.
		byte[] text = "a message longer than one block".getBytes();
		byte[] sealed = cbc.encrypt(text);
		assertEquals(32, sealed.length);
		// Rebuilds the first CBC block by hand: XOR the first plaintext block with the IV, then
		// encrypt it in place with the reference engine.
		byte[] first = new byte[8];
		for (int i = 0; i < 8; i++) {
			first[i] = (byte) (text[i] ^ iv[i]);
		}
		bc.processBlock(first, 0, first, 0);
		assertArrayEquals(first, Arrays.copyOf(sealed, 8));
		assertArrayEquals(text, cbc.decrypt(sealed));
	}
}
