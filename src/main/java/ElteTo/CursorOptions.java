package ElteTo;

/**
 * The options of a cursor that a statement reads through, as its execution context holds it.
 */
public interface CursorOptions {

	/**
	 * Lets a statement reach the options through whatever object holds them.
	 */
	CursorOptions getOptions();
}
