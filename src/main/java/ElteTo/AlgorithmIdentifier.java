package ElteTo;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL };
 * the parameters are kept encoded, or null when absent.
 */
class AlgorithmIdentifier {

	public String oid = "";
	public byte[] parameters;

	public void decode(DerReader reader) {
		reader.beginSequence();
		oid = reader.readOid();
		// Whatever follows the OID is kept as raw encoded bytes.
		parameters = reader.hasMore() ? reader.readEncoded() : null;
		reader.endSequence();
	}

	public void encode(DerWriter writer) {
		writer.beginSequence();
		writer.writeOid(oid);
		// Absent parameters are left out, so decoding the output gives null again.
		if (parameters != null) {
			writer.write(parameters);
		}
		writer.endSequence();
	}
}
