package ElteTo;

/**
 * Static byte and text helpers of the components; the text members forward to PlatformInfo.
 */
final class DnsUtil {

	private DnsUtil() {
	}

	public static boolean matches(String a, String b) {
		return PlatformInfo.equalsIgnoreCase(a, b);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The name trimmed, or "" for null. */
	public static String normalize(String name) {
		return name == null ? "" : name.trim();
	}

	/** The name without the given characters and dots at its end. */
	public static String normalizeName(String name, char[] extra) {
		// Dots are always among the characters trimmed: "host.example." gives "host.example".
		return trimEnd(name, (new String(extra) + ".").toCharArray());
	}

	public static byte[] toDnsBytes(String name) {
		return name.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}

	public static String decodeUtf8(byte[] data) {
		return new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	public static boolean isIpAddress(String s) {
		return s.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (s.contains(":") && s.matches("[0-9A-Fa-f:.]+"));
	}

	/** The labels of a name in reverse order under in-addr.arpa: "a.b" gives "b.a.in-addr.arpa". */
	public static String reverseLookupName(String name) {
		String[] labels = name.split("\\.");
		StringBuilder sb = new StringBuilder();
		for (int i = labels.length - 1; i >= 0; i--) {
			sb.append(labels[i]).append('.');
		}
		return sb.append("in-addr.arpa").toString();
	}

	/** A decimal octet, 0 to 255; anything else throws NumberFormatException. */
	public static int parseOctet(String s) {
		// Whitespace around the digits is allowed, and a sign is read too, so "-0" gives 0.
		int v = Integer.parseInt(s.trim());
		if (v < 0 || v > 255) {
			throw new NumberFormatException("Not an octet: " + s);
		}
		return v;
	}

	public static long parseUnsigned(String s) {
		// Values up to 2^64-1 are accepted. Those above Long.MAX_VALUE come back negative.
		return Long.parseUnsignedLong(s.trim());
	}

	/** Splits at each separator, keeping empty parts when asked, trimming each part when asked. */
	public static String[] split(String s, String separator, boolean keepEmpty, boolean trim) {
		java.util.List<String> parts = new java.util.ArrayList<>();
		// The separator is literal, not a regex. The -1 limit keeps trailing empty parts.
		for (String part : s.split(java.util.regex.Pattern.quote(separator), -1)) {
			part = trim ? part.trim() : part;
			// Trimming comes first, so a blank part counts as empty when trimming.
			if (keepEmpty || !part.isEmpty()) {
				parts.add(part);
			}
		}
		return parts.toArray(new String[0]);
	}

	public static void put(java.util.Hashtable table, String key, Object value) {
		table.put(key, value);
	}

	public static Object get(java.util.Hashtable table, String key) {
		return table.get(key);
	}

	/** Text of bytes in a code page: 8 is UTF-8, anything else ISO-8859-1. */
	public static char[] decode(int codePage, byte[] data) {
		// ISO-8859-1 maps each byte to one char, so any bytes decode.
		return new String(data, codePage == 8 ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.ISO_8859_1).toCharArray();
	}

	public static byte[] encode(int codePage, char[] text) {
		return new String(text).getBytes(codePage == 8 ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static String toText(char[] text) {
		return new String(text);
	}

	public static char[] fromText(String text) {
		return text.toCharArray();
	}

	public static byte[] copyRange(byte[] data, int offset, int length) {
		// length is a count, not an end index.
		return java.util.Arrays.copyOfRange(data, offset, offset + length);
	}

	public static String toHex(byte[] data) {
		return java.util.HexFormat.of().formatHex(data);
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/** The characters from start up to, not including, end. */
	public static String substring(String s, int start, int end) {
		return s.substring(start, end);
	}

	/** Removes the given characters from the end. */
	public static String trimEnd(String s, char[] chars) {
		int end = s.length();
		// Stops at the first character not in the set. A string made only of them becomes empty.
		while (end > 0 && new String(chars).indexOf(s.charAt(end - 1)) >= 0) {
			end--;
		}
		return s.substring(0, end);
	}

	/** Text as ISO-8859-1 bytes, one byte a character. */
	public static byte[] stringToBytes(String s) {
		// Characters above 255 cannot be encoded and come out as '?'.
		return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static String bytesToString(byte[] b) {
		return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
