package ElteTo;

/**
 * Static EDI helpers.
 */
final class EdiUtils {

	private EdiUtils() {
	}

	/** The syntax level of a version text: its leading digit, or 0. */
	public static int parseSyntaxLevel(String version) {
		// Only the first character counts, so "4010" gives 4 and a version starting with a letter
		// gives 0. A null version throws.
		return version.length() > 0 && Character.isDigit(version.charAt(0)) ? version.charAt(0) - '0' : 0;
	}

	public static DnsException missingElement(IntRange location, String element) {
		// The location is optional; without it the message ends right after the element name.
		return new DnsException(1098, "Missing required element: " + element
				+ (location == null ? "." : " (characters " + location.start + " to " + location.end + ")."));
	}
}
