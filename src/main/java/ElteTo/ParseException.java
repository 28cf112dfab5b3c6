package ElteTo;

/**
 * Text a token parser cannot read.
 */
class ParseException extends Exception {

	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	ParseException(String message) {
		super(message);
	}
}
