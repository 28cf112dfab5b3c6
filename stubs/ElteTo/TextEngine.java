package ElteTo;

/**
 * Stand-in for the text engine behind EventForwarder, which is not in this code (see StandInEngine).
 */
class TextEngine extends StandInEngine {

	TextEngine(MessageListener events, Object owner) throws DnsException {
		super(events, owner);
	}

	public void setOutputEnabled(boolean value) {
		set("OutputEnabled", value);
	}

	public void setPromptEnabled(boolean value) {
		set("PromptEnabled", value);
	}

	public String translate(String input) throws DnsException {
		return pass(input);
	}
}
