/*
 * Hashes bytes with java.security.MessageDigest: prepareRun clears the digest, updateChunk feeds
 * bytes and finishChunk returns the hash.
 */
package ElteTo;

import java.security.MessageDigest;

/**
 * A hash run by a JCA provider; a null provider name takes the default providers.
 */
class ProviderHashAlgorithm extends ByteProcessor {

	private final MessageDigest digest;

	ProviderHashAlgorithm(String algorithm, String provider) throws CryptoException {
		String name = algorithm.toUpperCase().replace("-", "");
		// Example: "sha-256" becomes "SHA256", then "SHA-256"; "SHA1", only four characters long,
		// stays as it is.
		name = name.startsWith("SHA") && name.length() > 4 ? "SHA-" + name.substring(3) : name;
		try {
			digest = provider == null ? MessageDigest.getInstance(name) : MessageDigest.getInstance(name, provider);
		} catch (Exception e) {
			throw new CryptoException("Hash algorithm " + algorithm + " is not available: " + e.getMessage());
		}
		// The digest length in bits: 32 bytes for SHA-256 give 256.
		count = digest.getDigestLength() * 8;
	}

	@Override
	public void prepareRun() {
		digest.reset();
	}

	@Override
	protected void updateChunk(byte[] b, int i, int len) {
		digest.update(b, i, len);
	}

	@Override
	protected byte[] finishChunk() {
		return digest.digest();
	}
}
