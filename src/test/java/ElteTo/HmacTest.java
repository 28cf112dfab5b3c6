/*
 * Compares Sha224Digest, Sha384Digest and Sha512Digest, which compute HMACs over a key, with a
 * fixed expected tag and with the JDK's Mac implementations. processAll, processRange,
 * processStream and update followed by doFinal must all give the same tags as the JDK.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class HmacTest {

	static byte[] jdkMac(String algorithm, byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance(algorithm);
		// SecretKeySpec rejects an empty key, so a one-byte zero key is used instead; HMAC
		// zero-pads keys to the block size, so both give the same tag.
		mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, algorithm));
		return mac.doFinal(data);
	}

	@Test
	void rfc4231VectorsMatchTheJdk() throws Exception {
		byte[] key = new byte[20];
		Arrays.fill(key, (byte) 0x0b);
		byte[] data = "Hi There".getBytes("US-ASCII");
		assertEquals("896fb1128abbdf196832107cd49df33f47b4b1169912ba4f53684b22",
				HexFormat.of().formatHex(new Sha224Digest(key).processAll(data)));
		// 131 bytes is longer than the 128-byte SHA-384 block, so the key has to be hashed first.
		byte[] longKey = new byte[131];
		Arrays.fill(longKey, (byte) 0xaa);
		byte[] message = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes("US-ASCII");
		assertArrayEquals(jdkMac("HmacSHA384", longKey, message), new Sha384Digest(longKey).processAll(message));
		assertArrayEquals(jdkMac("HmacSHA512", key, data), new Sha512Digest(key).processAll(data));
	}

	@Test
	void doFinalWithoutUpdateIsTheMacOfTheEmptyMessage() throws Exception {
		byte[] key = "key".getBytes();
		Sha512Digest mac = new Sha512Digest(key);
		assertArrayEquals(jdkMac("HmacSHA512", key, new byte[0]), mac.doFinal());
		// a second message needs no reset
		mac.update(key, 0, 3);
		assertArrayEquals(jdkMac("HmacSHA512", key, key), mac.doFinal());
	}

	@Test
	void hashesBytesARangeAndAStream() throws Exception {
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		byte[] key = new byte[0];
		// The no-argument constructor must behave like the empty key passed to the JDK.
		Sha224Digest mac = new Sha224Digest();
		byte[] whole = jdkMac("HmacSHA224", key, data);
		assertArrayEquals(whole, mac.processAll(data));
		// processRange takes an offset and a length, here 1000 bytes starting at index 10.
		assertArrayEquals(jdkMac("HmacSHA224", key, Arrays.copyOfRange(data, 10, 1010)), mac.processRange(data, 10, 1000));
		assertArrayEquals(whole, mac.processStream(new ByteArrayInputStream(data)));
		// getCount returns 224, matching the SHA-224 output size in bits.
		assertEquals(224, mac.getCount());
	}
}
