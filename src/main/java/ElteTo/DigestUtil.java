package ElteTo;

/**
 * Static access to the digests that the keyed hashes are built on.
 */
final class DigestUtil {

	private DigestUtil() {
	}

	public static ByteProcessor getDigest(String name) throws CryptoException {
		return new ProviderHashAlgorithm(name, null);
	}

	/** Digest size in bits. */
	public static int digestSizeOf(ByteProcessor digest) {
		// getCount is taken as bits here, not bytes.
		return digest.getCount();
	}

	public static byte[] finishDigest(ByteProcessor digest) throws CryptoException {
		// An empty final block completes the digest without adding data.
		digest.doFinal(new byte[0], 0, 0);
		return digest.getOutput();
	}
}
