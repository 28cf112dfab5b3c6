package ElteTo;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType, contentEncryptionAlgorithm, encryptedContent
 * [0] IMPLICIT OCTET STRING OPTIONAL }.
 */
class RecordBody {

	public String contentType = "";
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
	public byte[] encryptedContent;

	public void read(DerReader reader) {
		reader.beginSequence();
		contentType = reader.readOid();
		algorithm.decode(reader);
		// 0x80 is the primitive [0] OCTET STRING; with neither tag, encryptedContent stays null.
		if (reader.peekTag() == 0x80) {
			encryptedContent = reader.readBytes();
		} else if (reader.peekTag() == 0xA0) {
			// the constructed form: the segments in turn
			TextValue joined = new TextValue();
			// Each segment is read in order and the bytes are joined into one array.
			reader.beginSequence(0xA0);
			while (reader.hasMore()) {
				joined.appendBytes(reader.readBytes());
			}
			reader.endSequence();
			encryptedContent = joined.getBytes();
		}
		reader.endSequence();
	}
}
