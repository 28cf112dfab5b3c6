package ElteTo;

/**
 * Stand-in for the message session behind DelegatingCallbackHandler, which is not in this code (see StandInEngine).
 */
class MessageSession extends StandInEngine {

	MessageSession(CallbackTarget events, Object owner) throws DnsException {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setMode(int value) {
		set("Mode", value);
	}

	public void setName(String value) {
		set("Name", value);
	}

	public String evaluate(String input) throws DnsException {
		return pass(input);
	}
}
