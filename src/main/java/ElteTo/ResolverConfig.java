package ElteTo;

/**
 * The configuration a resolver runs under: named settings.
 */
class ResolverConfig {

	/**
	 * A fresh, mutable map for each configuration, filled in directly by callers.
	 */
	public final java.util.Map<String, String> settings = new java.util.HashMap<>();
}
