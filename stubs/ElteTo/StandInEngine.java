package ElteTo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the stand-ins for the engines behind the facades whose work is not in this code: each
 * keeps its settings and hands its input back unchanged; a null input is an error. They report no
 * events.
 */
abstract class StandInEngine {

	/** True while the owner applies the defaults. */
	public boolean initializing;
	protected final Object events;
	protected final Object owner;
	protected final Map<String, Object> settings = new HashMap<>();

	protected StandInEngine(Object events, Object owner) throws DnsException {
		this.events = events;
		this.owner = owner;
	}

	protected void set(String name, Object value) {
		settings.put(name, value);
	}

	/** The input unchanged. */
	protected String pass(String input) throws DnsException {
		if (input == null) {
			throw new DnsException(1, "No input.");
		}
		return input;
	}
}
