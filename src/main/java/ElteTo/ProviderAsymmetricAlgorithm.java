package ElteTo;

/**
 * DSA, ECDSA, RSA or ECDH bound to a named JCA provider.
 */
class ProviderAsymmetricAlgorithm extends AsymmetricAlgorithm {

	ProviderAsymmetricAlgorithm(String algorithm, String provider) {
		// Upper-cased so that "rsa" and "RSA" name the same JCA algorithm.
		super(algorithm.toUpperCase(), provider);
	}
}
