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
}
