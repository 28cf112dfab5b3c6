package ElteTo;

/**
 * Stand-in for the transform engine behind CallbackForwarder, which is not in this code (see StandInEngine).
 */
class TransformEngine extends StandInEngine {

	TransformEngine(ListSink events, Object owner) throws DnsException {
		super(events, owner);
	}

	public void setCStyleComments(boolean value) {
		set("CStyleComments", value);
	}

	public void setSqlCommentPrefix(String value) {
		set("SqlCommentPrefix", value);
	}

	public void setDecimalFormat(int value) {
		set("DecimalFormat", value);
	}

	public void setTextFormat(int value) {
		set("TextFormat", value);
	}

	public void setTextQuoteChar(String value) {
		set("TextQuoteChar", value);
	}

	public void setBlobWrapperChar(String value) {
		set("BlobWrapperChar", value);
	}

	public void setAllowEscapeChars(boolean value) {
		set("AllowEscapeChars", value);
	}

	public void setEscapedQuoteChar(String value) {
		set("EscapedQuoteChar", value);
	}

	public void setPeriodDecimalSeparator(boolean value) {
		set("PeriodDecimalSeparator", value);
	}

	public String transform(String input) throws DnsException {
		return pass(input);
	}
}
