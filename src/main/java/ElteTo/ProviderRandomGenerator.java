package ElteTo;

import java.security.SecureRandom;

/**
 * The DEFAULT random generator of a named JCA provider, seeded with the given bytes if any.
 */
class ProviderRandomGenerator extends RandomGenerator {

	ProviderRandomGenerator(boolean predictionResistant, String provider, Object seed) throws CryptoException {
		try {
			random = SecureRandom.getInstance("DEFAULT", provider);
		} catch (Exception e) {
			throw new CryptoException("Random generator of " + provider + " is not available: " + e.getMessage());
		}
		// A seed of any type other than byte[] is ignored. setSeed adds to the generator's seed
		// rather than replacing it.
		if (seed instanceof byte[]) {
			random.setSeed((byte[]) seed);
		}
	}
}
