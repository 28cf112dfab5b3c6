package ElteTo;

/**
 * A RecipientInfo; its form is told by its tag (SEQUENCE: key transport, [1] key agreement, [2]
 * KEK, [3] password, [4] other), and it is kept encoded.
 */
class RecordItem {

	public int tag;
	public byte[] encoded = GlobalConstants.EMPTY_BYTES;

	public void read(DerReader reader) {
		// Peeked before readEncoded consumes it, since the tag tells the form.
		tag = reader.peekTag();
		encoded = reader.readEncoded();
	}
}
