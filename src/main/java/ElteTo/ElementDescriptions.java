package ElteTo;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The descriptions of EDI element definitions, kept per syntax type.
 */
final class ElementDescriptions {

	/**
	 * Keyed by identity, so two definitions with equal contents still keep separate descriptions.
	 */
	private static final Map<Integer, Map<ElementDefinition, String>> DESCRIPTIONS = new HashMap<>();

	private ElementDescriptions() {
	}

	/**
	 * Synchronized because the shared HashMap is not thread-safe. Registering the same element
	 * again replaces its description.
	 */
	public static synchronized void register(int type, ElementDefinition element, String description) {
		DESCRIPTIONS.computeIfAbsent(type, t -> new IdentityHashMap<>()).put(element, description);
	}
}
