package ElteTo;

/**
 * Stand-in for the event parser behind ForwardingHandler, which is not in this code (see StandInEngine).
 */
class EventParser extends StandInEngine {

	EventParser(ReportListener events, Object owner) throws DnsException {
		super(events, owner);
	}

	public void setStrict(boolean value) {
		set("Strict", value);
	}

	public void setLevel(int value) {
		set("Level", value);
	}

	public void setPrefix(String value) {
		set("Prefix", value);
	}

	public void setSuffix(String value) {
		set("Suffix", value);
	}

	public String parse(String input) throws DnsException {
		return pass(input);
	}
}
