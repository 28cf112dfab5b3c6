package ElteTo;

import java.io.IOException;

/**
 * Compressed input that cannot be decoded.
 */
class CorruptedInputException extends IOException {

	/**
	 * Fixed message; it says nothing of where decoding failed.
	 */
	CorruptedInputException() {
		super("Compressed data is corrupt");
	}
}
