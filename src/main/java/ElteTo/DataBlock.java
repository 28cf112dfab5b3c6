package ElteTo;

/**
 * A block of data to encrypt or decrypt.
 */
class DataBlock {

	public final byte[] data;

	DataBlock(byte[] data) {
		// The array is kept as given.
		this.data = data;
	}
}
