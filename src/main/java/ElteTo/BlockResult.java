package ElteTo;

/**
 * The result of encrypting or decrypting a block.
 */
class BlockResult {

	public final byte[] data;

	BlockResult(byte[] data) {
		// The array is kept as given, not copied.
		this.data = data;
	}
}
