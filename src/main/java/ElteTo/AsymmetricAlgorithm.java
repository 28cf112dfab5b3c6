package ElteTo;

/**
 * A public-key algorithm (signature or key agreement) of a JCA provider.
 */
abstract class AsymmetricAlgorithm {

	protected final String algorithm;
	protected final String provider;

	/**
	 * The algorithm and provider names are stored as given, without checks.
	 */
	protected AsymmetricAlgorithm(String algorithm, String provider) {
		this.algorithm = algorithm;
		this.provider = provider;
	}
}
