package ElteTo;

/**
 * An optional tagged part (attributes, originator info and the like), kept encoded.
 */
class TaggedItem {

	public int tag;
	public byte[] encoded = GlobalConstants.EMPTY_BYTES;

	TaggedItem(int tag) {
		this.tag = tag;
	}

	public void read(DerReader reader) {
		// The tag is peeked and checked first; a mismatch throws error 446.
		if (reader.peekTag() != tag) {
			throw new DnsException(446, "Expected tag " + tag + " but found " + reader.peekTag() + ".");
		}
		encoded = reader.readEncoded();
	}
}
