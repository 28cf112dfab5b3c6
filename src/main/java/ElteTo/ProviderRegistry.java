package ElteTo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connection providers, by the connection string (URL) they open.
 */
public class ProviderRegistry {

	private final Map<String, ConnectionProvider> providers = new ConcurrentHashMap<>();

	public void registerProvider(String url, ConnectionProvider provider) {
		// URLs are matched exactly. A second provider for the same URL replaces the first.
		providers.put(url, provider);
	}

	/** The provider of the URL; null when none is registered. */
	public ConnectionProvider getProvider(String url) {
		return providers.get(url);
	}
}
