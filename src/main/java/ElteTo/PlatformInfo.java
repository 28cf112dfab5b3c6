package ElteTo;

/**
 * Static text helpers shared by the driver and its components.
 */
public final class PlatformInfo {

	private PlatformInfo() {
	}

	/**
	 * Compares two strings in any case (QueryUtils.mapColumnType is given lower-cased type names);
	 * two nulls are equal.
	 */
	public static boolean equal(String a, String b) {
		return equalsText(a, b);
	}

	public static boolean equalsText(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The parts between each separator, empty parts included. */
	public static String[] split(String text, String separator) {
		// Quoted so the separator is literal; -1 keeps trailing empty parts: "a,,b," gives a,
		// empty, b, empty.
		return text.split(java.util.regex.Pattern.quote(separator), -1);
	}

	public static String[] split(String text, char separator) {
		return split(text, String.valueOf(separator));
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
		// Unlike parseBoolean, any other text is false, not an error; only 1 is matched exactly.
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
			// Text is trimmed first: " 1.5 " gives 1.5, "abc" the default.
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
			// Trimmed first, so " 42 " gives 42.
			return isBlank(s) ? defaultValue : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// The message shows the text as given, not trimmed.
			throw Exceptions.create(ErrorCategory.CORE, "'{0}' is not a whole number.", s);
		}
	}

	/** true, yes, on or 1 and false, no, off or 0 in any case; a blank text gives the default and any other text an error. */
	public static boolean parseBoolean(String s, boolean defaultValue) throws SqlException {
		if (isBlank(s)) {
			return defaultValue;
		}
		String t = s.trim();
		// Case-insensitive, and the whole trimmed text must be one of the words.
		if (t.matches("(?i)true|yes|on|1|false|no|off|0")) {
			return t.matches("(?i)true|yes|on|1");
		}
		throw Exceptions.create(ErrorCategory.CORE, "'{0}' is not true or false.", s);
	}

	/** The platform's default for a setting: the Java system property of that name, else the default given. */
	public static String defaultValue(String name, String defaultValue) {
		// Only Java system properties are read, not environment variables.
		return System.getProperty(name, defaultValue);
	}

	/** The exception's stack trace as text. */
	public static String stackTraceOf(Throwable t) {
		java.io.StringWriter w = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(w));
		return w.toString();
	}

	/** The first text unless it is empty, else the second. */
	public static String coalesce(String first, String second) {
		// An empty first counts as missing, the same as null.
		return isEmpty(first) ? second : first;
	}

	/** Whether the text holds the part; false when either is null. */
	public static boolean contains(String text, String part, boolean ignoreCase) {
		// Lower-cased with the default locale.
		return text != null && part != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
	}

	/** Whether the list holds the item. */
	public static boolean contains(String[] list, String item, boolean ignoreCase) {
		// A null list holds nothing.
		for (String s : list == null ? new String[0] : list) {
			if (ignoreCase ? equalsIgnoreCase(s, item) : equalsText(s, item)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isOneOf(String[] list, String item, boolean ignoreCase) {
		return contains(list, item, ignoreCase);
	}

	public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
		return text != null && prefix != null && (ignoreCase ? text.toLowerCase().startsWith(prefix.toLowerCase()) : text.startsWith(prefix));
	}

	/** The number the text gives; the default for none or for text that is no number. */
	public static int toInt(String s, int defaultValue) {
		try {
			// Unlike parseInt, text that is no number gives the default instead of an error.
			return isBlank(s) ? defaultValue : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long parseLong(String s, long defaultValue) {
		try {
			return isBlank(s) ? defaultValue : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean isNumeric(String s) {
		// Plain decimals only: an optional minus, digits, an optional fraction; no plus sign,
		// exponent or leading dot.
		return s != null && s.matches("-?\\d+(\\.\\d+)?");
	}

	/** The value as text; null, or empty text when asked. */
	public static String toText(Object value, boolean emptyForNull) {
		return value == null ? (emptyForNull ? "" : null) : value.toString();
	}

	public static String toText(Object value) {
		return toText(value, false);
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/** The text trimmed and in lower case. */
	public static String normalize(String s) {
		// Lower case by the default locale.
		return s == null ? null : s.trim().toLowerCase();
	}

	public static String toLowerCase(String s) {
		return s == null ? null : s.toLowerCase();
	}

	public static String replace(String text, String target, String replacement) {
		return text == null ? null : text.replace(target, replacement);
	}

	public static String replaceAll(String text, String regex, String replacement) {
		return text == null ? null : text.replaceAll(regex, replacement);
	}

	/** The text encoded for a URL query, spaces as %20. */
	public static String urlEncode(String s) {
		// URLEncoder writes a space as +; it becomes %20. Null gives empty text.
		return s == null ? "" : java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** The text without the quotes around it, "..." or '...'; with unescape, doubled quotes inside become one. */
	public static String unquote(String s, boolean unescape) {
		// Needs at least two characters with the same quote at both ends; otherwise the text comes
		// back unchanged.
		if (s == null || s.length() < 2 || s.charAt(0) != s.charAt(s.length() - 1) || (s.charAt(0) != '"' && s.charAt(0) != '\'')) {
			return s;
		}
		String q = String.valueOf(s.charAt(0));
		String inner = s.substring(1, s.length() - 1);
		// Only the quote that wraps the text is unescaped: 'it''s' gives it's.
		return unescape ? inner.replace(q + q, q) : inner;
	}

	/** The exception's message, or its class when it has none. */
	public static String getMessage(Throwable t) {
		return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
	}

	public static byte[] getBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String fromBytes(byte[] b) {
		return b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Base64 text as bytes. */
	public static byte[] decodeData(String s) {
		// Surrounding white space is trimmed before decoding.
		return java.util.Base64.getDecoder().decode(s.trim());
	}

	/** The last part of a file path. */
	public static String fileName(String path) {
		return path == null ? null : new java.io.File(path).getName();
	}

	public static long fileSize(String path) {
		return new java.io.File(path).length();
	}

	public static boolean fileExists(String path) {
		return path != null && new java.io.File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return path != null && new java.io.File(path).isDirectory();
	}

	public static boolean deleteFile(String path) {
		return path != null && new java.io.File(path).delete();
	}

	public static String combinePath(String folder, String name) {
		return new java.io.File(folder, name).getPath();
	}

	/** Unix, Mac or Windows. */
	public static String getOsName() {
		String os = System.getProperty("os.name", "").toLowerCase();
		// Checked in that order, so any name holding win is Windows, and any name without win or
		// mac is Unix.
		return os.contains("win") ? "Windows" : os.contains("mac") ? "Mac" : "Unix";
	}

	/** The name made unique among the names used (in lower case when asked): name, name_1, name_2 ... */
	public static String makeUnique(java.util.Set<String> used, String name, boolean lowerCase) {
		String candidate = name;
		// Compares in lower case when asked but returns the name in its own case; the set is not
		// added to. Used {a, a_1} with a gives a_2.
		for (int i = 1; used.contains(lowerCase ? candidate.toLowerCase() : candidate); i++) {
			candidate = name + "_" + i;
		}
		return candidate;
	}

	/** The name without its __v, __c or __sys style suffix. */
	public static String toSimpleName(String name) {
		// Only a trailing double underscore and lower-case letters go: account__c gives account.
		return name == null ? null : name.replaceAll("__[a-z]+$", "");
	}

	/** The text as an identifier: letters, digits and underscores, not starting with a digit. */
	public static String toIdentifier(String s) {
		// Each other character becomes an underscore: 1st-name gives _1st_name.
		String id = s.replaceAll("[^A-Za-z0-9_]", "_");
		return id.matches("\\d.*") ? "_" + id : id;
	}

	/** The map's keys in the order it keeps them. */
	public static String[] orderedKeys(java.util.Map<String, ?> map) {
		return map.keySet().toArray(new String[0]);
	}

	public static String[] sortedKeys(java.util.Map<String, ?> map) {
		String[] keys = orderedKeys(map);
		// Case-insensitive sort of a copy; the map's own order is unchanged.
		java.util.Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
		return keys;
	}

	/** Copies the source's values to the target; names the target has keep their values unless overwrite. */
	public static void copyParameters(DataRow source, DataRow target, boolean overwrite) {
		for (String name : source.names()) {
			// A null value in the target counts as missing and is overwritten.
			if (overwrite || target.get(name) == null) {
				target.set(name, source.getObject(name));
			}
		}
	}

	/** The text in upper case; null stays null. */
	public static String upper(String s) {
		// Locale.ROOT keeps the result the same on every default locale.
		return s == null ? null : s.toUpperCase(java.util.Locale.ROOT);
	}

	/**
	 * Puts each argument in place of its {0}, {1} ... marker; quotes in the pattern stay as they are.
	 */
	public static String format(String pattern, Object... args) {
		for (int i = 0; args != null && i < args.length; i++) {
			// Plain text replace: a marker may appear many times, markers without an argument
			// stay, and a null argument becomes null.
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return pattern;
	}
}
