/*
 * Checks that EcKeyData and EdDsaPrivateKey produce keys the JDK providers accept. An EC key built
 * from raw coordinates and scalar must match a generated P-384 pair and sign and verify with
 * ECDSA. An Ed25519 private key encoded by EdDsaPrivateKey must load as PKCS#8 and sign messages
 * the generated public key verifies.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class KeysTest {

	@Test
	void ecKeyDataBuildsKeysTheJdkAccepts() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
		gen.initialize(new ECGenParameterSpec("secp384r1"));
		KeyPair pair = gen.generateKeyPair();
		ECPublicKey pub = (ECPublicKey) pair.getPublic();
		EcKeyData data = new EcKeyData();
		// nistp384 and the JDK curve secp384r1 both map to curve id 1.
		data.curveId = EcKeyData.curveIdFromName("nistp384");
		data.pubX = pub.getW().getAffineX();
		data.pubY = pub.getW().getAffineY();
		data.privateScalar = ((ECPrivateKey) pair.getPrivate()).getS();
		// build creates publicKey and privateKey from the fields set above.
		data.build(null);
		assertEquals(384, data.getKeySize());
		assertEquals(1, EcKeyData.curveIdOf(pub.getParams()));
		assertEquals("nistp384", EcKeyData.curveName(1));

		assertArrayEquals(pub.getEncoded(), data.publicKey.getEncoded());
		assertEquals(pub, KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(data.publicKey.getEncoded())));
		Signature signer = Signature.getInstance("SHA384withECDSA");
		signer.initSign(data.privateKey);
		signer.update("abc".getBytes());
		byte[] sig = signer.sign();
		Signature verifier = Signature.getInstance("SHA384withECDSA");
		verifier.initVerify(data.publicKey);
		verifier.update("abc".getBytes());
		assertTrue(verifier.verify(sig));
		// A twin with the same curve and point but no scalar still builds a public key equal to
		// the first, so the set holds one element.
		EcKeyData twin = new EcKeyData();
		twin.curveId = data.curveId;
		twin.pubX = data.pubX;
		twin.pubY = data.pubY;
		twin.build(null);
		assertEquals(1, new java.util.HashSet<>(Arrays.asList(data.publicKey, twin.publicKey)).size());

		EcKeyData empty = new EcKeyData();
		// With no curve or point set, build fails with code 280.
		assertEquals(280, assertThrows(DnsException.class, () -> empty.build(null)).getCode());
	}

	@Test
	void edDsaPrivateKeyEncodesPkcs8ThatTheJdkLoads() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
		byte[] p8 = pair.getPrivate().getEncoded();
		byte[] x509 = pair.getPublic().getEncoded();
		// The last 32 bytes of each JDK encoding are the raw private seed and the raw public key.
		byte[] raw = Arrays.copyOfRange(p8, p8.length - 32, p8.length);
		byte[] rawPublic = Arrays.copyOfRange(x509, x509.length - 32, x509.length);
		// The key is encoded both with and without the public part, and each form must load and
		// sign.
		for (byte[] publicData : new byte[][] {rawPublic, null}) {
			EdDsaPrivateKey key = new EdDsaPrivateKey(raw, publicData, "Ed25519", new EdDsaParameterSpec(3));
			PrivateKey loaded = KeyFactory.getInstance("Ed25519").generatePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
			Signature signer = Signature.getInstance("Ed25519");
			signer.initSign(loaded);
			signer.update("m".getBytes());
			Signature verifier = Signature.getInstance("Ed25519");
			verifier.initVerify(pair.getPublic());
			verifier.update("m".getBytes());
			assertTrue(verifier.verify(signer.sign()));
		}
		// 7 is not an accepted parameter id, unlike the 3 used above.
		assertThrows(DnsException.class, () -> new EdDsaParameterSpec(7));
	}
}
