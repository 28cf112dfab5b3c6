/*
 * Decodes and re-encodes a value that takes one of three certificate forms, chosen by the tag of
 * its first byte. decode can be called again on later packets. The choice is fixed on the first
 * call that sees a byte, and the chosen child then decodes. Every byte consumed is copied into
 * buffer, so once decoding is done getEncoded returns the exact input.
 */
package ElteTo;

class CertificateChoice extends Asn1Object {

	AsnSequence certificate = null;
	ExtendedCertificate extendedCertificate = null;
	OtherCertificate otherCertificate = null;
	TextValue buffer = new TextValue(0);
	
	private boolean choiceSelected = false;
	
	public CertificateChoice() {
	}

	@Override
	public void encode( DerWriter writer ) throws DnsException {

		// encode uses the first non-null child in the order certificate, extendedCertificate,
		// otherCertificate, and fails when none is set.
		if (certificate==null && extendedCertificate==null && otherCertificate==null)
			throw new DnsException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");

		if (certificate!=null)
			certificate.encode(writer);

		else
		if (extendedCertificate!=null)
			extendedCertificate.encode(writer);
		else
			otherCertificate.encode(writer);

	}

	@Override
	public int decode( byte[] packet, int position ) {
		
		if (this.done) return position;
		
		int saved = position;
		
		if (certificate!=null && certificate.done)
			certificate = null;
		
		if (extendedCertificate!=null && extendedCertificate.done )
			extendedCertificate = null;

		if (!choiceSelected) {
			
			// With no byte to read, nothing is appended, because position equals saved, and the
			// choice waits for a later call.
			if (position>=packet.length) {
				buffer.appendBytes(packet, saved, position - saved);
				return position;			
			}
			
			// 0xA0 selects extendedCertificate, 0x30 selects certificate and 0xA1 selects
			// otherCertificate; any other tag throws.
			if (tagAt(packet, position)==0xA0) {
				extendedCertificate = new ExtendedCertificate();
				choiceSelected = true;
			}
			else
			if (tagAt(packet, position)==0x30) {
				certificate = new AsnSequence();
				choiceSelected = true;
			}
			else
			if (tagAt(packet, position)==0xA1) {
				otherCertificate = new OtherCertificate();
				choiceSelected = true;
			}
			else
				throw new DnsException(222, 
						"Unrecognized ASN type found in ExtendedCertificateOrCertificate.");							
		}
		
		if (extendedCertificate!=null) {
			position = extendedCertificate.decode(packet, position);
			this.tagStart = extendedCertificate.tagStart;
			this.tagEnd = extendedCertificate.tagEnd;		
			this.done = extendedCertificate.done;
		} else
		if (certificate!=null) {
			position = certificate.decode(packet, position);
			this.tagStart = certificate.tagStart;
			this.tagEnd = certificate.tagEnd;		
			this.done = certificate.done;
		} else
		if (otherCertificate!=null) {
			position = otherCertificate.decode(packet, position);
			this.tagStart = otherCertificate.tagStart;
			this.tagEnd = otherCertificate.tagEnd;		
			this.done = otherCertificate.done;
		}
		
		buffer.appendBytes(packet, saved, position - saved);

		return position;
		
	}

	@Override
	public byte[] getEncoded() {
		
		// After a completed decode the captured input bytes are returned unchanged; otherwise the
		// base class encoding is used.
		if (this.done && buffer.length()>0)
			return buffer.getBytes();

		return super.getEncoded();
	}

}
