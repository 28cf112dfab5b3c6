package ElteTo;

/**
 * PolicyQualifierInfo ::= SEQUENCE { policyQualifierId OBJECT IDENTIFIER, qualifier ANY }; the
 * qualifier is kept encoded.
 */
class ChildNode {

	public String label = "";
	public byte[] qualifier = GlobalConstants.EMPTY_BYTES;

	public void readFrom(DerReader reader) {
		reader.beginSequence();
		label = reader.readOid();
		// The qualifier may be any type, so it is kept encoded and written back unchanged.
		qualifier = reader.readEncoded();
		reader.endSequence();
	}

	public void writeTo(DerWriter writer) {
		writer.beginSequence();
		writer.writeOid(label);
		writer.write(qualifier);
		writer.endSequence();
	}
}
