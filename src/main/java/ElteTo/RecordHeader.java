package ElteTo;

/**
 * The leading value of a binary record, kept encoded.
 */
class RecordHeader {

	public byte[] encoded = GlobalConstants.EMPTY_BYTES;

	public void read(DerReader reader) {
		// Kept as read, so write gives back the same bytes.
		encoded = reader.readEncoded();
	}

	public void write(DerWriter writer) {
		writer.write(encoded);
	}
}
