package ElteTo;

/**
 * Stand-in for the indenting writer behind PrettyPrinter, which is not in this code (see StandInEngine).
 */
class IndentingWriter extends StandInEngine {

	IndentingWriter(OutputSink events, Object owner) throws DnsException {
		super(events, owner);
	}

	public void setAutoFlush(boolean value) {
		set("AutoFlush", value);
	}

	public void setNewline(String value) {
		set("Newline", value);
	}

	public void setIndent(String value) {
		set("Indent", value);
	}

	public void setPrefix(String value) {
		set("Prefix", value);
	}

	public String format(String input) throws DnsException {
		return pass(input);
	}
}
