package ElteTo;

/**
 * SafeBag ::= SEQUENCE { bagId, bagValue [0], bagAttributes SET OPTIONAL }, kept encoded; the
 * bag id is read from it.
 */
class SafeBag extends Asn1Object {

	public String bagId = "";

	SafeBag() {
		// 0x30 is the DER tag of a SEQUENCE.
		tag = 0x30;
	}

	@Override
	protected void decode() {
		// Only the leading OID is read. bagValue and the attributes stay encoded.
		bagId = new DerReader(data).readOid();
	}
}
