package ElteTo;

/**
 * Raised by the hash, MAC and cipher classes when an algorithm is missing or fails.
 */
public class CryptoException extends Exception {

	/**
	 * Message only; no underlying cause is kept.
	 */
	public CryptoException(String message) {
		super(message);
	}
}
