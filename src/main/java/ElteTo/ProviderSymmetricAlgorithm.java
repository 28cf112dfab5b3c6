package ElteTo;

/**
 * AES or Triple DES of a named JCA provider.
 */
class ProviderSymmetricAlgorithm extends SymmetricAlgorithm {

	ProviderSymmetricAlgorithm(String algorithm, String provider) {
		// Only the exact name "aes" picks AES; every other name gives DESede.
		super(algorithm.equals("aes") ? "AES" : "DESede", provider);
	}
}
