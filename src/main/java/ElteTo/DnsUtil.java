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

	public static byte[] copyRange(byte[] data, int offset, int length) {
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
		while (end > 0 && new String(chars).indexOf(s.charAt(end - 1)) >= 0) {
			end--;
		}
		return s.substring(0, end);
	}

	/** Text as ISO-8859-1 bytes, one byte a character. */
	public static byte[] stringToBytes(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static String bytesToString(byte[] b) {
		return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
