package ElteTo;

/**
 * Key material that cannot be decoded.
 */
class KeyDecodingException extends Exception {

	KeyDecodingException(String message) {
		super(message);
	}
}
