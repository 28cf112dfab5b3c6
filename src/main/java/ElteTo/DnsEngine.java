package ElteTo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves host names to addresses with the JDK's resolver. Each answer is reported as an entry
 * (time, host, request number, address); with the cache on, an answer given before is reused.
 */
class DnsEngine {

	/** True while the owner applies the defaults. */
	public boolean initializing;
	private final ReportListener events;
	private boolean debug;
	private boolean cacheEnabled;
	private boolean recursive;
	private final Map<String, String> cache = new HashMap<>();
	private int requests;

	DnsEngine(ReportListener events, Object owner) throws DnsException {
		this.events = events;
	}

	/** With debug on, each lookup is also reported as text. */
	public void setDebugMode(boolean debug) {
		this.debug = debug;
	}

	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
		// Turning the cache on or off drops every entry.
		cache.clear();
	}

	/** The JDK's resolver always resolves recursively; the setting is kept for what it reports. */
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public String resolve(String host) throws DnsException {
		// Every call takes the next number, starting at 1, cached or not.
		int id = ++requests;
		String address = cacheEnabled ? cache.get(host) : null;
		try {
			if (address == null) {
				address = InetAddress.getByName(host).getHostAddress();
			}
		} catch (UnknownHostException e) {
			// The failure is logged and thrown with the same code, 3.
			events.logError(3, "Could not resolve " + host + ".");
			throw new DnsException(3, "Could not resolve " + host + ".");
		}
		if (cacheEnabled) {
			// On a cache hit this stores the same value again.
			cache.put(host, address);
		}
		if (debug) {
			events.logText("Resolved " + host + " to " + address + (recursive ? " (recursive)" : ""));
		}
		// Every answer is reported, cached ones too.
		events.logEntry(Instant.now().toString(), host, id, address);
		return address;
	}
}
