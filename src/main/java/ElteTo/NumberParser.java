package ElteTo;

/**
 * Reads whole numbers from text.
 */
public final class NumberParser {

	private NumberParser() {
	}

	/** The whole number the text starts with, its sign included; what follows (a .NET date's time-zone offset, say) is left. */
	public static long parseLong(String text) {
		// Only the leading sign and digits are read: "  -42:00" gives -42 and "12.5" gives 12.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*[-+]?\\d+").matcher(text);
		if (!m.find()) {
			throw new NumberFormatException("Not a number: " + text);
		}
		// The trim drops the leading spaces the pattern allows. A run of digits beyond the long
		// range still throws NumberFormatException.
		return Long.parseLong(m.group().trim());
	}
}
