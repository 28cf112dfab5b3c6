/*
 * Parses CMS and PKCS#12 structures from DER resources with `ContentInfo`, `DerReader` and related
 * decoders, then checks the decoded fields. The JDK's crypto proves those fields are usable: an
 * ECDSA signature is verified over the signed attributes, and a wrapped AES key is unwrapped and
 * then used to decrypt the enveloped content. A KEK identifier built with `DerWriter` is decoded
 * to cover the optional date field. A PKCS#12 store is walked part by part, separating encrypted
 * parts from plain `SafeContents`.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.Vector;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** Inputs made with openssl cms -sign -cades, cms -encrypt -secretkey and pkcs12 -export. */
class CmsTest {

	/**
	 * `getResourceAsStream` returns null for a missing resource, so an absent file fails the test
	 * with a `NullPointerException`.
	 */
	static byte[] resource(String name) throws Exception {
		return CmsTest.class.getResourceAsStream(name).readAllBytes();
	}

	@Test
	void signedDataGivesItsContentCertificateAndSignerInfo() throws Exception {
		ContentInfo info = new ContentInfo();
		info.parse(new DerReader(resource("/cms/signed.der")));
		// This is the PKCS#7 signedData OID, and the digest OID below is SHA-256.
		assertEquals("1.2.840.113549.1.7.2", info.contentType);
		SignedData signed = info.signedData;
		assertEquals("2.16.840.1.101.3.4.2.1", signed.digestAlgorithms.get(0).oid);
		assertEquals("hello\r\n", new String(signed.content));
		assertArrayEquals(resource("/asn1/cert.der"), signed.certificates.get(0));

		TaggedRecord signer = signed.signerInfos.get(0);
		assertEquals(1, signer.version);
		assertEquals("C=HU, O=Elte To, CN=Test Cert", signer.header.document.issuer.toString());
		// ECDSA with SHA-256, matching the `SHA256withECDSA` verifier below.
		assertEquals("1.2.840.10045.4.3.2", signer.trailer.oid);
		// `extraPayload` holds the raw signed-attributes encoding, the same bytes as the
		// sub-record's encoding.
		assertArrayEquals(signer.subRecord.encoded, signer.extraPayload);
		assertNull(signer.extension);
		// the signature covers the signed attributes with their SET tag
		byte[] attributes = signer.extraPayload.clone();
		// The stored attributes carry the implicit [0] tag, so the first byte is replaced with the
		// universal SET tag 0x31 to rebuild the bytes the signer hashed. `payload` holds the
		// signature value.
		attributes[0] = 0x31;
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(signed.certificates.get(0)));
		Signature verify = Signature.getInstance("SHA256withECDSA");
		verify.initVerify(cert.getPublicKey());
		verify.update(attributes);
		assertTrue(verify.verify(signer.payload));
	}

	@Test
	void envelopedDataWithAKekRecipientDecrypts() throws Exception {
		ContentInfo info = new ContentInfo();
		info.parse(new DerReader(resource("/cms/enveloped.der")));
		RecordParser enveloped = info.envelopedData;
		assertEquals(2, enveloped.version);
		assertNull(enveloped.header);
		RecordItem recipient = enveloped.items.get(0);
		// 0xA2 is the [2] recipient choice, a KEK recipient, whose version 4 is read next.
		assertEquals(0xA2, recipient.tag);
		DerReader kekri = new DerReader(recipient.encoded);
		kekri.beginSequence(0xA2);
		assertEquals(4, kekri.readInt());
		SignedDataEntry kekId = new SignedDataEntry();
		kekId.decode(kekri, 0x30);
		// The key identifier bytes set when the file was made; this identifier has no date.
		assertArrayEquals(new byte[] {10, 11, 12}, kekId.sData);
		assertNull(kekId.sTime);
		AlgorithmIdentifier wrap = new AlgorithmIdentifier();
		wrap.decode(kekri);
		byte[] wrapped = kekri.readBytes();

		// AES key wrap under the fixed test KEK recovers the content-encryption key.
		Cipher unwrap = Cipher.getInstance("AESWrap");
		unwrap.init(Cipher.UNWRAP_MODE, new SecretKeySpec(HexFormat.of().parseHex("009e604a6e419cd6a010ed980eea3d8a"), "AES"));
		java.security.Key cek = unwrap.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
		RecordBody body = enveloped.body;
		// AES-128-CBC, whose parameters are an OCTET STRING holding the IV, read with `readBytes`.
		assertEquals("2.16.840.1.101.3.4.1.2", body.algorithm.oid);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, cek, new IvParameterSpec(new DerReader(body.algorithm.parameters).readBytes()));
		assertEquals("hello\r\n", new String(aes.doFinal(body.encryptedContent)));

		// Builds a [0]-tagged identifier by hand: an OCTET STRING (tag 4), a GeneralizedTime
		// (0x18) and a SEQUENCE (0x30). This shows that `decode` takes the outer tag as a
		// parameter and fills the date and attributes when they are present.
		SignedDataEntry dated = new SignedDataEntry();
		DerWriter w = new DerWriter();
		w.beginSequence(0xA0);
		w.writePrimitive(new byte[] {1}, 4);
		w.writePrimitive("20260101000000Z".getBytes(), 0x18);
		w.writePrimitive(new byte[] {5, 0}, 0x30);
		w.endSequence();
		dated.decode(new DerReader(w.toByteArray()), 0xA0);
		assertEquals("20260101000000Z", dated.sTime);
		assertEquals(0x30, dated.sAttributes.tag);
	}

	@Test
	void pkcs12HoldsDataAndEncryptedData() throws Exception {
		// A PFX is a version INTEGER (3) followed by an authSafe `ContentInfo` whose content is
		// itself a SEQUENCE of `ContentInfo` parts.
		DerReader pfx = new DerReader(resource("/cms/store.p12"));
		pfx.beginSequence();
		assertEquals(3, pfx.readInt());
		ContentInfo authSafe = new ContentInfo();
		authSafe.parse(pfx);
		DerReader safes = new DerReader(authSafe.content);
		safes.beginSequence();
		int bags = 0;
		while (safes.hasMore()) {
			ContentInfo part = new ContentInfo();
			part.parse(safes);
			if (part.encryptedData != null) {
				// PBES2 protects this part. It is not decrypted and does not count toward the bag
				// total.
				assertEquals("1.2.840.113549.1.5.13", part.encryptedData.encryptedContentInfo.algorithm.oid);
				assertTrue(part.encryptedData.encryptedContentInfo.encryptedContent.length > 0);
				continue;
			}
			SafeContents contents = new SafeContents();
			contents.decode(part.content, 0);
			assertTrue(contents.done);
			// A PKCS#8 shrouded key bag. The equality check below requires `getEncoded` to
			// reproduce the parsed bytes exactly.
			assertEquals("1.2.840.113549.1.12.10.1.2", ((SafeBag) contents.items.get(0)).bagId);
			assertArrayEquals(part.content, contents.getEncoded());
			bags += contents.items.size();
		}
		assertEquals(1, bags);
	}
}
