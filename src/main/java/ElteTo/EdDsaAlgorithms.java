package ElteTo;

/**
 * Object identifiers of the EdDSA algorithms 3 to 6 (RFC 8410).
 */
final class EdDsaAlgorithms {

	private EdDsaAlgorithms() {
	}

	/** 3 and 5 are Ed25519 (pure and prehashed), 4 and 6 Ed448; both forms share the key OID. */
	public static String identifierFor(int algorithm) {
		// Every odd number gives Ed25519, and every even number gives Ed448. In Java -3 % 2 is -1,
		// so -3 gives Ed448.
		return algorithm % 2 == 1 ? "1.3.101.112" : "1.3.101.113";
	}
}
