package ElteTo;

import java.util.Map;
import java.util.TreeMap;

/**
 * Root of the bundled components: an owner, a lock object, and named properties set or read
 * through {@link #config(String)}.
 */
class HttpComponent {

	protected final Object owner;
	protected final Object lock;
	private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	HttpComponent(Object owner, Object lock) {
		this.owner = owner;
		this.lock = lock;
	}

	/**
	 * "Name=Value" sets a property and returns ""; "Name" returns its value.
	 */
	public String config(String configurationString) throws DnsException {
		int eq = configurationString.indexOf('=');
		return eq < 0 ? getProperty(new PropertyRequest(configurationString.trim(), null))
				: getProperty(new PropertyRequest(configurationString.substring(0, eq).trim(), configurationString.substring(eq + 1)));
	}

	/**
	 * The hook that components override for their own properties; the rest are kept here.
	 */
	protected String getProperty(PropertyRequest request) throws DnsException {
		if (request.isGet()) {
			return properties.getOrDefault(request.getName(), "");
		}
		properties.put(request.getName(), request.getValue());
		return "";
	}
}
