package ElteTo;

/**
 * The optional header of a binary block, kept encoded.
 */
class BlockHeader {

	/**
	 * Empty bytes until readFrom fills it.
	 */
	public byte[] encoded = GlobalConstants.EMPTY_BYTES;

	public void readFrom(DerReader reader) {
		encoded = reader.readEncoded();
	}
}
