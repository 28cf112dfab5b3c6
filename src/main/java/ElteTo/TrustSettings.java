package ElteTo;

/**
 * What a trust context is initialized with: its key.
 */
class TrustSettings {

	public final byte[] key;

	TrustSettings(byte[] key) {
		// The array is kept as given, not copied.
		this.key = key;
	}
}
