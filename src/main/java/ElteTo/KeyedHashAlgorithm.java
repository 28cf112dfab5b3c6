package ElteTo;

/**
 * Base of the keyed hashes (MACs): the ByteProcessor run calls reset, update and doFinal.
 */
abstract class KeyedHashAlgorithm extends ByteProcessor {

	protected byte[] key;

	/** MAC size in bits. */
	protected int outputSize;

	protected byte[] macOutput;

	public abstract void setKey(byte[] secretKey) throws CryptoException;

	public abstract void reset() throws CryptoException;

	protected abstract void update(byte[] buffer, int offset, int length) throws CryptoException;

	protected abstract byte[] doFinal() throws CryptoException;

	@Override
	public int getCount() {
		// The count a run reports is the MAC size in bits, not bytes.
		return outputSize;
	}

	@Override
	public void prepareRun() throws CryptoException {
		// Each run starts from reset, so no state from an earlier run enters the MAC.
		reset();
	}

	@Override
	protected void updateChunk(byte[] b, int i, int len) throws CryptoException {
		update(b, i, len);
	}

	@Override
	protected byte[] finishChunk() throws CryptoException {
		return doFinal();
	}
}
