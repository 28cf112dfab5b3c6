package ElteTo;

/**
 * Constants shared by the components.
 */
final class GlobalConstants {

	/**
	 * A shared zero-length array, so an empty body needs no new allocation.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/** Whether the FIPS provider hands out Triple DES; off, as FIPS 140-3 no longer allows it. */
	public static boolean ALLOW_TRIPLE_DES = false;

	private GlobalConstants() {
	}
}
