package ElteTo;

/**
 * The named EC curves by id: JCA name, SSH identifier and key size.
 */
final class EcCurves {

	private static final String[] NAMES = {"secp256r1", "secp384r1", "secp521r1"};
	private static final String[] IDENTIFIERS = {"nistp256", "nistp384", "nistp521"};
	/**
	 * The three arrays are indexed in parallel by id, so their orders must agree. The last size is
	 * 521, not 512.
	 */
	private static final int[] SIZES = {256, 384, 521};

	private EcCurves() {
	}

	/** The JCA name, or null for an unknown id. */
	public static String jcaName(int id) {
		return id >= 0 && id < NAMES.length ? NAMES[id] : null;
	}

	public static String identifier(int id) {
		return id >= 0 && id < NAMES.length ? IDENTIFIERS[id] : null;
	}

	public static int keySize(int id) {
		// Unlike the other lookups, an unknown id such as -1 throws ArrayIndexOutOfBoundsException
		// here.
		return SIZES[id];
	}

	/** The key that CurveParameters.lookup takes: the JCA name. */
	public static String parameterKey(int id) {
		return jcaName(id);
	}

	/** The id of a JCA name or an SSH identifier, or -1. */
	public static int idOf(String name) {
		for (int id = 0; id < NAMES.length; id++) {
			// Both the JCA names and the SSH identifiers match, ignoring case.
			if (NAMES[id].equalsIgnoreCase(name) || IDENTIFIERS[id].equalsIgnoreCase(name)) {
				return id;
			}
		}
		return -1;
	}

	public static int idOfParameterKey(String key) {
		return key == null ? -1 : idOf(key);
	}
}
