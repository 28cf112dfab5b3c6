/*
 * Computes an HMAC with javax.crypto.Mac; setKey must run before update or doFinal, which also
 * keeps the tag in macOutput.
 */
package ElteTo;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An HMAC of a named JCA provider; names such as "hmacsha256".
 */
class ProviderKeyedHashAlgorithm extends KeyedHashAlgorithm {

	private final Mac mac;

	ProviderKeyedHashAlgorithm(String algorithm, String provider) throws CryptoException {
		try {
			// "hmacsha256" gives "HmacSHA256"; a shorter name fails in substring and ends as a
			// CryptoException.
			mac = Mac.getInstance("HmacSHA" + algorithm.substring("hmacsha".length()), provider);
		} catch (Exception e) {
			throw new CryptoException("Keyed hash algorithm " + algorithm + " is not available: " + e.getMessage());
		}
		outputSize = mac.getMacLength() * 8;
	}

	@Override
	public void setKey(byte[] secretKey) throws CryptoException {
		key = secretKey == null ? new byte[0] : secretKey.clone();
		try {
			// SecretKeySpec refuses an empty array, and one zero byte gives HMAC the same padded
			// key as no key.
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
	}

	@Override
	public void reset() {
		mac.reset();
	}

	@Override
	protected void update(byte[] buffer, int offset, int length) {
		mac.update(buffer, offset, length);
	}

	@Override
	protected byte[] doFinal() {
		macOutput = mac.doFinal();
		return macOutput;
	}
}
