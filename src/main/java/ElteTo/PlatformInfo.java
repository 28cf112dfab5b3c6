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

	/** Whether the text is null or holds only white space. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The number the text gives; a blank text gives the default and any other text an error. */
	public static int parseInt(String s, int defaultValue) throws SqlException {
		try {
			return isBlank(s) ? defaultValue : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw Exceptions.create(ErrorCategory.CORE, "'{0}' is not a whole number.", s);
		}
	}

	/** true, yes, on or 1 and false, no, off or 0 in any case; a blank text gives the default and any other text an error. */
	public static boolean parseBoolean(String s, boolean defaultValue) throws SqlException {
		if (isBlank(s)) {
			return defaultValue;
		}
		String t = s.trim();
		if (t.matches("(?i)true|yes|on|1|false|no|off|0")) {
			return t.matches("(?i)true|yes|on|1");
		}
		throw Exceptions.create(ErrorCategory.CORE, "'{0}' is not true or false.", s);
	}

	/** The platform's default for a setting: the Java system property of that name, else the default given. */
	public static String defaultValue(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/** The exception's stack trace as text. */
	public static String stackTraceOf(Throwable t) {
		java.io.StringWriter w = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(w));
		return w.toString();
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
