/*
 * Registers the FIPS provider from its own class loader, then checks that FipsCryptoProvider hands
 * out working SHA-256, HMAC, AES and RNG objects and refuses algorithm names it does not allow. A
 * CBC-MAC built with FeedbackCipherMode is compared with the last block of the JDK's AES/CBC
 * output. Options set on RsaCryptoProviderAdapter through config are checked against JDK PSS
 * verification and OAEP decryption.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProviderTest {

	/** The host registers the FIPS provider; here it is loaded apart from bcprov, which shares its packages. */
	@BeforeAll
	static void registerFipsProvider() throws Exception {
		// Registers the provider only once per JVM; the bcfips.jar system property must name the
		// jar. The platform class loader as parent keeps the jar's classes apart from those on the
		// test classpath.
		if (Security.getProvider("BCFIPS") == null) {
			URL jar = new File(System.getProperty("bcfips.jar")).toURI().toURL();
			ClassLoader loader = new URLClassLoader(new URL[] {jar}, ClassLoader.getPlatformClassLoader());
			Security.addProvider((Provider) loader.loadClass("org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider")
					.getConstructor().newInstance());
		}
	}

	@Test
	void fipsProviderHandsOutItsAlgorithmsOnly() throws Exception {
		FipsCryptoProvider fips = new FipsCryptoProvider();
		// This is the standard SHA-256 digest of "abc".
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				HexFormat.of().formatHex(fips.createHashAlgorithm("SHA-256").processAll("abc".getBytes())));
		KeyedHashAlgorithm mac = fips.createMacAlgorithm("HMACSHA256");
		mac.setKey("k".getBytes());
		// The JDK's HmacSHA256 with the same key gives the expected MAC.
		Mac jdk = Mac.getInstance("HmacSHA256");
		jdk.init(new SecretKeySpec("k".getBytes(), "HmacSHA256"));
		assertArrayEquals(jdk.doFinal("m".getBytes()), mac.processAll("m".getBytes()));
		byte[] key = new byte[16];
		// A single 16-byte block in gives one 16-byte block out.
		byte[] sealed = new FeedbackCipherMode(fips.createSymmetricAlgorithm("AES"), key).processAll(new byte[16]);
		assertEquals(16, sealed.length);
		// md5 is refused with a message about FIPS compliance mode; 3des and the "default"
		// generator are refused too, while "RNG" is accepted.
		CryptoException md5 = assertThrows(CryptoException.class, () -> fips.createHashAlgorithm("md5"));
		assertTrue(md5.getMessage().contains("FIPS compliance mode"));
		assertThrows(CryptoException.class, () -> fips.createSymmetricAlgorithm("3des"));
		assertThrows(CryptoException.class, () -> fips.createRandomGenerator("default"));
		assertNotNull(fips.createRandomGenerator("RNG"));
	}

	@Test
	void aFipsCbcMacTakesOneBlockOutForEachBlockIn() throws Exception {
		byte[] key = new byte[16];
		java.util.Arrays.fill(key, (byte) 7);
		FeedbackCipherMode mac = new FeedbackCipherMode(new FipsCryptoProvider().createSymmetricAlgorithm("AES"), key);
		// With PKCS5 padding, 33 bytes pad to 48 and 1000 bytes pad to 1008. Either way the MAC
		// must equal the last 16-byte block of the padded CBC output.
		for (int length : new int[] {33, 1000}) {
			assertArrayEquals(CipherTest.lastBlock("AES/CBC/PKCS5Padding", "AES", key, 16, new byte[length]), mac.processAll(new byte[length]), length + " bytes");
		}
		// A 32-byte input is a whole number of blocks, so it must match the unpadded CBC output
		// instead of gaining an extra padding block.
		assertArrayEquals(CipherTest.lastBlock("AES/CBC/NoPadding", "AES", key, 16, new byte[32]), mac.processAll(new byte[32]));
	}

	@Test
	void rsaOptionsReachSignAndEncrypt() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		RsaCryptoProviderAdapter rsa = new RsaCryptoProviderAdapter(null, null);
		// config with name=value sets an option, and config with just the name reads it back.
		rsa.config("UsePSS=true");
		rsa.setHashAlgorithm("SHA-384");
		assertEquals("true", rsa.config("UsePSS"));
		byte[] data = "signed".getBytes();
		Signature verify = Signature.getInstance("RSASSA-PSS");
		// The signature must verify with SHA-384 as the message hash, MGF1 over SHA-256, a 48-byte
		// salt and trailer field 1.
		verify.setParameter(new PSSParameterSpec("SHA-384", "MGF1", MGF1ParameterSpec.SHA256, 48, 1));
		verify.initVerify(pair.getPublic());
		verify.update(data);
		assertTrue(verify.verify(rsa.rsaHelper.sign(pair.getPrivate(), data)));

		rsa.config("UseOAEP=true");
		// The hex 0a0b becomes the OAEP label bytes 10 and 11, used with SHA-384 and MGF1 over
		// SHA-256.
		rsa.config("OAEPParams=0a0b");
		Cipher decrypt = Cipher.getInstance("RSA/ECB/OAEPPadding");
		decrypt.init(Cipher.DECRYPT_MODE, pair.getPrivate(), new OAEPParameterSpec("SHA-384", "MGF1",
				MGF1ParameterSpec.SHA256, new PSource.PSpecified(new byte[] {10, 11})));
		assertArrayEquals(data, decrypt.doFinal(rsa.rsaHelper.encrypt(pair.getPublic(), data)));

		// a crypto API option is kept by both the helper and the component; others by the component alone
		rsa.config("UseCryptoAPI=true");
		assertEquals("true", rsa.rsaHelper.process(new PropertyRequest("UseCryptoAPI", null)));
		rsa.config("Other=1");
		assertEquals("1", rsa.config("Other"));
		// The helper answers an option it does not keep with an empty string.
		assertEquals("", rsa.rsaHelper.process(new PropertyRequest("Other", null)));
	}
}
