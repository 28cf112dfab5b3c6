/*
 * Tests that ASN.1 decoders keep state across partial inputs and that encoders reproduce the bytes
 * they read: a certificate fed in slices, tagged forms, and unnamed structures written with
 * DerWriter and read back.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class AsnNodeTest {

	@Test
	void aCertificateFedInChunksComesBackWhole() throws Exception {
		byte[] der = CmsTest.resource("/asn1/cert.der");
		CertificateChoice choice = new CertificateChoice();
		// Every call passes a fresh 7-byte slice at offset 0, so the decoder must carry its
		// progress between calls; done is checked only after the last.
		for (int i = 0; i < der.length; i += 7) {
			choice.decode(Arrays.copyOfRange(der, i, Math.min(der.length, i + 7)), 0);
		}
		assertTrue(choice.done);
		assertNotNull(choice.certificate);
		assertArrayEquals(der, choice.getEncoded());
		assertArrayEquals(der, choice.certificate.getEncoded());
		assertEquals(0x30, choice.certificate.headerField.decodedTag);

		ConstraintTag version = new ConstraintTag();
		assertEquals(0xa0, version.tag);
		byte[] explicit = CertificateTest.hex("a003020102");
		version.decode(explicit, 0);
		assertArrayEquals(explicit, version.getEncoded());
		// An input whose first byte is tag 4 is not a certificate choice and must be rejected.
		assertThrows(DnsException.class, () -> new CertificateChoice().decode(new byte[] {4, 0}, 0));

		byte[] other = CertificateTest.hex("a103020105");
		CertificateChoice otherForm = new CertificateChoice();
		otherForm.decode(other, 0);
		DerWriter w = new DerWriter();
		otherForm.encode(w);
		assertArrayEquals(other, w.toByteArray());
	}

	@Test
	void unnamedStructuresReadWhatTheWriterWrote() {
		BinaryRecord record = new BinaryRecord();
		record.metadata.encoded = new byte[] {5, 0};
		record.part1 = new byte[] {1};
		record.part3 = new byte[] {3, 3};
		DerWriter w = new DerWriter();
		record.writeTo(w);
		BinaryRecord read = new BinaryRecord();
		read.readFrom(new DerReader(w.toByteArray()));
		assertArrayEquals(new byte[] {5, 0}, read.metadata.encoded);
		assertArrayEquals(new byte[0], read.part2);
		assertArrayEquals(new byte[] {3, 3}, read.part3);

		w = new DerWriter();
		w.beginSequence();
		w.writePrimitive(new byte[] {9}, 4);
		w.writePrimitive(new byte[] {(byte) 0xff}, 1);
		w.writePrimitive(new byte[] {7}, 2);
		w.endSequence();
		BinaryBlock block = new BinaryBlock();
		block.readFrom(new DerReader(w.toByteArray()));
		// header keeps the full encoding of the field with tag 2: tag, length 1, value 7.
		assertArrayEquals(new byte[] {2, 1, 7}, block.header.encoded);

		w = new DerWriter();
		w.beginSequence();
		w.beginSequence();
		w.writeInt(1);
		w.writeInt(2);
		w.endSequence();
		w.writePrimitive(new byte[] {5, 0}, 0xa1);
		w.endSequence();
		TaggedFieldsDecoder fields = new TaggedFieldsDecoder();
		// The inner sequence of two integers lands in sData, the absent field stays null, and the
		// field tagged 0xa1 keeps its raw bytes.
		fields.decode(new DerReader(w.toByteArray()), 0x30);
		assertEquals(2, fields.sData.size());
		assertNull(fields.sAction);
		assertEquals(0xa1, fields.sStatus.encoded[0] & 0xff);
	}
}
