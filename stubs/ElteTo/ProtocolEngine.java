package ElteTo;

/**
 * Stand-in for the protocol engine behind ForwardingListener, which is not in this code (see StandInEngine).
 */
class ProtocolEngine extends StandInEngine {

	ProtocolEngine(ListSink events, Object owner) throws DnsException {
		super(events, owner);
	}

	public void setActive(boolean value) {
		set("Active", value);
	}

	public void setHost(String value) {
		set("Host", value);
	}

	public void setPassword(String value) {
		set("Password", value);
	}

	public void setUser(String value) {
		set("User", value);
	}

	public void setPort(int value) {
		set("Port", value);
	}

	public String translate(String input) throws DnsException {
		return pass(input);
	}
}
