/*
 * Reads the version number and then the encrypted content info of an EncryptedData sequence, in
 * field order, from a DER reader.
 */
package ElteTo;

/**
 * EncryptedData ::= SEQUENCE { version, encryptedContentInfo, unprotectedAttrs [1] OPTIONAL }.
 */
class EncryptedData {

	public int version;
	public RecordBody encryptedContentInfo = new RecordBody();

	public void readFrom(DerReader reader) {
		reader.beginSequence();
		version = reader.readInt();
		encryptedContentInfo.read(reader);
		reader.endSequence();
	}
}
