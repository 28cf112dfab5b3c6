package ElteTo;

/**
 * Stand-in for the script parser behind CallbackDelegate, which is not in this code (see StandInEngine).
 */
class ScriptParser extends StandInEngine {

	ScriptParser(ReportListener events, Object owner) throws DnsException {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setMode(int value) {
		set("Mode", value);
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
