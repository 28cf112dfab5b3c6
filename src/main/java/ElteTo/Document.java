/*
 * Reads the issuer name and then the serial number bytes of one DER sequence into its public
 * fields.
 */
package ElteTo;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }.
 */
class Document {

	public ParameterList issuer = new ParameterList();
	public byte[] serialNumber = GlobalConstants.EMPTY_BYTES;

	public void read(DerReader reader) {
		reader.beginSequence();
		issuer.readFrom(reader);
		serialNumber = reader.readBytes();
		reader.endSequence();
	}
}
