package ElteTo;

/**
 * A request header read from "Name: value" text; a continuation line adds to its value.
 */
class HeaderEntry extends NamedValue {

	HeaderEntry() {
		super("", "");
	}

	/** Takes the name from the line up to the end index (the colon). */
	public void setName(String line, int end) {
		// The end index must lie within the line; the name is trimmed, but the value is stored as
		// given.
		name = line.substring(0, end).trim();
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void appendValue(String text) {
		// No separator is inserted, so the caller must include any space it wants kept.
		value = value + text;
	}
}
