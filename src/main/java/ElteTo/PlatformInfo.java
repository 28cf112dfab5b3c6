package ElteTo;

/**
 * Static text helpers shared by the driver and its components.
 */
public final class PlatformInfo {

	private PlatformInfo() {
	}

	/**
	 * Compares two strings exactly; two nulls are equal.
	 */
	public static boolean equalsText(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The parts between each separator, empty parts included. */
	public static String[] split(String text, String separator) {
		return text.split(java.util.regex.Pattern.quote(separator), -1);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Compares two strings ignoring case; two nulls are equal.
	 */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * "true", "yes", "on" and "1" are true, in any case; a null or empty value gives the default.
	 */
	public static boolean toBoolean(String value, boolean defaultValue) {
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on") || value.equals("1");
	}

	/** The exception's class and message. */
	public static String describe(Throwable t) {
		return t.getMessage() == null ? t.getClass().getSimpleName() : t.getClass().getSimpleName() + ": " + t.getMessage();
	}

	/** The value as a number: a Number's, or a text's when it reads as one; else the default. */
	public static double toDouble(Object value, double defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The text in upper case; null stays null. */
	public static String upper(String s) {
		return s == null ? null : s.toUpperCase(java.util.Locale.ROOT);
	}

	/**
	 * Puts each argument in place of its {0}, {1} ... marker; quotes in the pattern stay as they are.
	 */
	public static String format(String pattern, Object... args) {
		for (int i = 0; args != null && i < args.length; i++) {
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return pattern;
	}
}
