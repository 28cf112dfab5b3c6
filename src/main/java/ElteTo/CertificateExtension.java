/*
 * Reads and writes a certificate's extensions as a DER SEQUENCE OF Extension, one object per
 * element, keeping each extnValue as raw bytes.
 */
package ElteTo;

import java.util.Vector;

/**
 * Extension ::= SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
 */
class CertificateExtension {

	public String oid = "";
	public boolean critical;
	public byte[] value = GlobalConstants.EMPTY_BYTES;

	/** Reads a SEQUENCE OF Extension into the vector. */
	public static void decodeAll(DerReader reader, Vector<CertificateExtension> extensions) {
		reader.beginSequence();
		while (reader.hasMore()) {
			CertificateExtension e = new CertificateExtension();
			reader.beginSequence();
			e.oid = reader.readOid();
			// Tag 1 is BOOLEAN; because critical defaults to false, the field may be absent, and
			// then it stays false.
			if (reader.peekTag() == 1) {
				e.critical = reader.readBytes()[0] != 0;
			}
			e.value = reader.readBytes();
			reader.endSequence();
			extensions.add(e);
		}
		reader.endSequence();
	}

	public static void encodeAll(Vector<CertificateExtension> extensions, DerWriter writer) {
		writer.beginSequence();
		for (CertificateExtension e : extensions) {
			writer.beginSequence();
			writer.writeOid(e.oid);
			// DER leaves out a field equal to its default, so only a true critical is written, as
			// 0xff; the value then follows with tag 4, OCTET STRING.
			if (e.critical) {
				writer.writePrimitive(new byte[] {(byte) 0xff}, 1);
			}
			writer.writePrimitive(e.value, 4);
			writer.endSequence();
		}
		writer.endSequence();
	}
}
