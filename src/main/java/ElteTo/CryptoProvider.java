/*
 * Declares a provider by name, the signature algorithms it lists, and factories that build each
 * kind of algorithm from its name. Each factory raises CryptoException when it cannot build one.
 */
package ElteTo;

import java.util.List;

/**
 * A source of hash, MAC, cipher, asymmetric and random algorithms, chosen by name.
 */
abstract class CryptoProvider {

	public abstract String getName();

	/**
	 * Returns a raw List, with no element type fixed here.
	 */
	public abstract List getSignatureAlgorithms();

	public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithm) throws CryptoException;

	public abstract ByteProcessor createHashAlgorithm(String algorithm) throws CryptoException;

	public abstract KeyedHashAlgorithm createMacAlgorithm(String algorithm) throws CryptoException;

	public abstract RandomGenerator createRandomGenerator(String algorithm) throws CryptoException;

	public abstract SymmetricAlgorithm createSymmetricAlgorithm(String algorithm) throws CryptoException;
}
