/*
 * Holds the error texts for an option that is built without a short or a long name.
 */
package ElteTo;

/**
 * The messages of OptionBuilder's errors.
 */
final class OptionMessages {

	static final String LONG_NAME_MISSING = "An option built without a short name needs a long name.";
	static final String NAME_MISSING = "An option needs a short or a long name.";

	private OptionMessages() {
	}
}
