package ElteTo;

import java.util.Vector;

/**
 * A revoked certificate of a CRL: serial number, revocation date and optional entry extensions.
 */
class ResponseItem {

	/**
	 * Stays empty until read fills it.
	 */
	public byte[] serialNumber = GlobalConstants.EMPTY_BYTES;
	public Asn1Time revocationDate;
	public Vector<CertificateExtension> extensions;

	public void read(DerReader reader) {
		reader.beginSequence();
		serialNumber = reader.readBytes();
		revocationDate = reader.readValue();
		// Extensions are optional in the entry, so they stay null when the sequence ends after the
		// date.
		if (reader.hasMore()) {
			extensions = new Vector<CertificateExtension>();
			CertificateExtension.decodeAll(reader, extensions);
		}
		reader.endSequence();
	}
}
