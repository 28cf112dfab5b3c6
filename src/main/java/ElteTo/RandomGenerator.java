package ElteTo;

import java.security.SecureRandom;

/**
 * A source of random bytes.
 */
abstract class RandomGenerator {

	/**
	 * Left null here; subclasses set it.
	 */
	protected SecureRandom random;
}
