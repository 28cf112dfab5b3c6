package ElteTo;

/**
 * Short names of the X.500 attribute types (RFC 4514 and common use).
 */
final class OidNames {

	private static final String[][] NAMES = {
		{"2.5.4.3", "CN"}, {"2.5.4.4", "SN"}, {"2.5.4.5", "SERIALNUMBER"}, {"2.5.4.6", "C"}, {"2.5.4.7", "L"},
		{"2.5.4.8", "ST"}, {"2.5.4.9", "STREET"}, {"2.5.4.10", "O"}, {"2.5.4.11", "OU"}, {"2.5.4.12", "T"},
		{"2.5.4.42", "G"}, {"1.2.840.113549.1.9.1", "E"}, {"0.9.2342.19200300.100.1.25", "DC"},
		{"0.9.2342.19200300.100.1.1", "UID"}};

	private OidNames() {
	}

	/** The short name of an attribute type, or null if it has none. */
	public static String lookup(String oid) {
		// Each OID appears once in the table, so the first match is the only one.
		for (String[] n : NAMES) {
			if (n[0].equals(oid)) {
				return n[1];
			}
		}
		return null;
	}

	/** The attribute type of a short name; any other name is returned as it is. */
	public static String oidOf(String name) {
		for (String[] n : NAMES) {
			// Case is ignored, so "cn" and "CN" both give 2.5.4.3.
			if (n[1].equalsIgnoreCase(name)) {
				return n[0];
			}
		}
		// An OID passed in is not in the name column, so it comes back unchanged.
		return name;
	}
}
