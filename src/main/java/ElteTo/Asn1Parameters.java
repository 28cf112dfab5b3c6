package ElteTo;

/**
 * IssuerSerial ::= SEQUENCE { issuer GeneralNames, serialNumber CertificateSerialNumber }, kept
 * encoded.
 */
class Asn1Parameters {

	public byte[] encoded = GlobalConstants.EMPTY_BYTES;

	public void decode(DerReader reader) {
		// The whole element is kept as its encoded bytes and written back unchanged.
		encoded = reader.readEncoded();
	}

	public void encode(DerWriter writer) {
		writer.write(encoded);
	}
}
