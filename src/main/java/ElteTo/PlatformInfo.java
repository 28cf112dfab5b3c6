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
}
