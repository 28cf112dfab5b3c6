package ElteTo;

/**
 * Values that stand when a signature says nothing (RFC 4880).
 */
final class PgpDefaults {

	private PgpDefaults() {
	}

	/** No creation time: four zero bytes. */
	public static byte[] creationTime() {
		// A new array each call, so a caller may change its copy without affecting others.
		return new byte[4];
	}

	/** Zero: never expires. */
	public static byte[] expirationTime() {
		return new byte[4];
	}

	/** ZIP is implied when no compression preference is given. */
	public static byte[] compressionAlgorithms() {
		return new byte[] {1};
	}
}
