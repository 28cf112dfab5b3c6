package ElteTo;

/**
 * OpenPGP algorithm ids, most preferred first.
 */
final class PgpConstants {

	/** AES-256, AES-192, AES-128, Triple DES. */
	public static final byte[] cipherAlgorithms = {9, 8, 7, 2};

	/**
	 * Constants only; never instantiated.
	 */
	private PgpConstants() {
	}
}
