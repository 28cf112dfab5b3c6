/*
 * Tests the DER types against the JDK: each structure is read from bytes the JDK also parses, its
 * fields are compared with the JDK's values, and it is written again to check the output equals
 * the input byte for byte. Incremental decoders are fed small slices to show they resume between
 * calls; hex is shared with AsnNodeTest.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.DSAParameterSpec;
import java.util.HexFormat;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Inputs made with openssl req -x509, openssl ca -gencrl, openssl dsaparam, pkcs8 -v2 and cms -sign -cades. */
class CertificateTest {

	/**
	 * Names are relative to /asn1/; a missing file makes getResourceAsStream return null and the
	 * test fail with NullPointerException.
	 */
	static byte[] resource(String name) throws Exception {
		return CertificateTest.class.getResourceAsStream("/asn1/" + name).readAllBytes();
	}

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void parsesACertificateAndEncodesTheSameBytes() throws Exception {
		byte[] der = resource("cert.der");
		X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		Packet cert = new Packet();
		cert.read(new DerReader(der));
		TbsCertificate tbs = cert.header;
		// The JDK counts versions from 1 while the field holds the encoded value, so v3 is 3 there
		// and 2 here.
		assertEquals(jdk.getVersion() - 1, tbs.version);
		assertEquals(jdk.getSerialNumber(), new BigInteger(tbs.serialNumber));
		assertEquals(jdk.getSigAlgOID(), tbs.signature.oid);
		// The algorithm appears inside the signed part and after it, and both copies must match
		// the JDK.
		assertEquals(jdk.getSigAlgOID(), cert.body.oid);
		assertEquals("C=HU, O=Elte To, CN=Test Cert", tbs.issuer.toString());
		assertEquals(tbs.issuer, tbs.subject);
		assertEquals(23, new Asn1Time(tbs.validity.first).tag);
		// The first 14 characters of notAfter are read as a UTC date-time and compared in whole
		// seconds, since the JDK's Date carries milliseconds.
		assertEquals(jdk.getNotAfter().getTime() / 1000, java.time.LocalDateTime.parse(tbs.validity.second.substring(0, 14),
				java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).toEpochSecond(java.time.ZoneOffset.UTC));
		assertEquals("1.2.840.10045.2.1", tbs.subjectPublicKeyInfo.state.oid);
		assertEquals(4, tbs.extensions.size());
		CertificateExtension basic = tbs.extensions.get(3);
		assertEquals("2.5.29.19", basic.oid);
		assertTrue(basic.critical);
		// The BIT STRING keeps its leading unused-bits byte, so it is one byte longer than the
		// JDK's signature.
		assertEquals(jdk.getSignature().length, cert.payload.length - 1);
		DerWriter w = new DerWriter();
		cert.write(w);
		assertArrayEquals(der, w.toByteArray());

		// certificate policies: the value of the third extension
		Vector<Element> policies = new Vector<>();
		// The third extension's raw value is re-read as a sequence of policy entries and rewritten
		// inside a new sequence, which must give the same bytes.
		DerReader reader = new DerReader(tbs.extensions.get(2).value);
		reader.beginSequence();
		Element.readAll(reader, policies);
		assertEquals("1.2.3.4", policies.get(0).label);
		assertEquals("2.23.140.1.2.1", policies.get(1).label);
		DerWriter pw = new DerWriter();
		pw.beginSequence();
		Element.writeAll(policies, pw);
		pw.endSequence();
		assertArrayEquals(tbs.extensions.get(2).value, pw.toByteArray());
	}

	@Test
	void convertsNamesToTextAndBack() {
		byte[] der = ParameterList.encode("CN=Test, O=Elte, C=HU, 1.2.3.4=x");
		assertEquals("CN=Test, O=Elte, C=HU, 1.2.3.4=x", ParameterList.decode(der, false, false));
		// The last flag reverses the RDN order.
		assertEquals("1.2.3.4=x, C=HU, O=Elte, CN=Test", ParameterList.decode(der, false, true));
		// The first flag prints the dotted-OID attribute as # plus the hex of its encoded value;
		// named attributes stay text.
		assertEquals("CN=Test, O=Elte, C=HU, 1.2.3.4=#0c0178", ParameterList.decode(der, true, false));
		// the JDK writes the last RDN first
		assertEquals("CN=Test,O=Elte,C=HU", new javax.security.auth.x500.X500Principal(ParameterList.encode("C=HU, O=Elte, CN=Test")).getName());
	}

	@Test
	void timesPickTheirTagByYear() {
		Asn1Time now = new Asn1Time();
		now.setCurrentTime();
		assertEquals(23, now.tag);
		assertTrue(now.toFullTimeString().startsWith("20"));
		// A two-digit year 99 is read as 1999.
		assertEquals("19991231235959", new Asn1Time("991231235959Z").toFullTimeString());
		Asn1Time late = new Asn1Time("20540429181626Z");
		// Year 2054 is past the UTCTime range, so the tag is 24 (GeneralizedTime) and the encoding
		// starts with 0x18.
		assertEquals(24, late.tag);
		byte[] der = late.getEncoded();
		assertEquals(0x18, der[0]);
		Asn1Time read = new Asn1Time();
		// Decoding in 3-byte slices checks that the time decoder also resumes across calls.
		for (int i = 0; i < der.length; i += 3) {
			read.decode(java.util.Arrays.copyOfRange(der, i, Math.min(der.length, i + 3)), 0);
		}
		assertTrue(read.done);
		assertEquals("20540429181626", read.toFullTimeString());
	}

	@Test
	void readsACrlBody() throws Exception {
		byte[] der = resource("crl.der");
		X509CRL jdk = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
		DerReader reader = new DerReader(der);
		// ListResponse reads from just inside the CRL's outer sequence.
		reader.beginSequence();
		ListResponse crl = new ListResponse();
		crl.readFrom(reader);
		// version holds the encoded value, 1 for a version 2 list.
		assertEquals(1, crl.version);
		assertEquals(jdk.getSigAlgOID(), crl.header.oid);
		assertEquals("C=HU, O=Elte To, CN=Test Cert", crl.details.toString());
		assertEquals(23, crl.error.tag);
		BigInteger revoked = jdk.getRevokedCertificates().iterator().next().getSerialNumber();
		assertEquals(revoked, new BigInteger(crl.items.get(0).serialNumber));
		assertEquals("2.5.29.21", crl.items.get(0).extensions.get(0).oid);
		assertEquals(2, crl.extras.size());
	}

	@Test
	void readsAndWritesSmallStructures() throws Exception {
		// DSA parameters
		byte[] dsa = resource("dsa.der");
		ByteTriple pqg = new ByteTriple();
		pqg.readFrom(new DerReader(dsa));
		AlgorithmParameters params = AlgorithmParameters.getInstance("DSA");
		params.init(dsa);
		DSAParameterSpec spec = params.getParameterSpec(DSAParameterSpec.class);
		// firstPart and thirdPart are compared with the JDK's P and G, and the whole structure
		// must re-encode to the same bytes.
		assertEquals(spec.getP(), new BigInteger(pqg.firstPart));
		assertEquals(spec.getG(), new BigInteger(pqg.thirdPart));
		DerWriter w = new DerWriter();
		pqg.writeTo(w);
		assertArrayEquals(dsa, w.toByteArray());

		// ESSCertIDv2 with the default SHA-256 left out
		byte[] essCertId = hex("30730420d0492a2471d3fb699af6368bce97a1961ec81469f4f2f0ab34b6231f2015031e304f3037a4353033310b3009"
				+ "0603550406130248553110300e060355040a0c07456c746520546f3112301006035504030c0954657374204365727402147ceb8690"
				+ "f7a8117f0c69544e1653406015d00a6b");
		SignatureInfo info = new SignatureInfo();
		info.decode(new DerReader(essCertId));
		// The algorithm is absent from the bytes yet reads as SHA-256, and encode must leave it
		// out again for the output to match.
		assertEquals("2.16.840.1.101.3.4.2.1", info.algorithm.oid);
		assertEquals(32, info.value.length);
		assertNotNull(info.parameters);
		w = new DerWriter();
		info.encode(w);
		assertArrayEquals(essCertId, w.toByteArray());
	}

	@Test
	void decodesAnExtensionAndATagAcrossPartialBuffers() {
		byte[] basicConstraints = hex("300f0603551d130101ff040530030101ff");
		PacketCodec ext = new PacketCodec();
		for (int i = 0; i < basicConstraints.length; i += 2) {
			ext.decode(java.util.Arrays.copyOfRange(basicConstraints, i, Math.min(basicConstraints.length, i + 2)), 0);
		}
		// Two-byte slices make the decoder stop inside lengths and values; flagCodec reports the
		// optional boolean as present.
		assertTrue(ext.done);
		assertTrue(ext.flagCodec.isPresent());
		assertArrayEquals(hex("30030101ff"), ext.trailerCodec.data);
		assertArrayEquals(basicConstraints, ext.getEncoded());
		PacketCodec plain = new PacketCodec();
		byte[] noFlag = hex("300a0603551d0e0403040102");
		// decode returns how many bytes it used, here all of them, and without the optional
		// boolean flagCodec reports absent.
		assertEquals(noFlag.length, plain.decode(noFlag, 0));
		assertFalse(plain.flagCodec.isPresent());
		assertArrayEquals(noFlag, plain.getEncoded());

		byte[] version = hex("a003020102");
		SizedField field = new SizedField();
		field.decode(java.util.Arrays.copyOf(version, 3), 0);
		// Three of five bytes leave the field unfinished; the other two complete it.
		assertFalse(field.done);
		field.decode(java.util.Arrays.copyOfRange(version, 3, 5), 0);
		assertTrue(field.done);
		assertArrayEquals(new byte[] {2}, field.next.data);
		assertArrayEquals(version, field.getEncoded());
	}

	@Test
	void pbkdf2ParametersRoundTrip() {
		byte[] der = hex("301c040852f9c0e9a709ddcc02020800300c06082a864886f70d02090500");
		Pbkdf2Params p = new Pbkdf2Params();
		p.decode(new DerReader(der));
		assertEquals("52f9c0e9a709ddcc", HexFormat.of().formatHex(p.salt));
		assertEquals(2048, p.iterations);
		// With no key length in the input keyLength reads -1, and encode leaves it out again.
		assertEquals(-1, p.keyLength);
		assertEquals("1.2.840.113549.2.9", p.prfAlgorithm.oid);
		DerWriter w = new DerWriter();
		p.encode(w);
		assertArrayEquals(der, w.toByteArray());
		Pbkdf2Params defaults = new Pbkdf2Params();
		defaults.decode(new DerReader(hex("300d04045a5a5a5a02020400020110")));
		assertEquals(16, defaults.keyLength);
		assertEquals("1.2.840.113549.2.7", defaults.prfAlgorithm.oid);
	}
}
