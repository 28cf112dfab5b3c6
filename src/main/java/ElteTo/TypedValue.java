package ElteTo;

/**
 * A literal as written: its type and its text.
 */
public class TypedValue {

	private final DataType type;
	private final String text;

	public TypedValue(DataType type, String text) {
		this.type = type;
		this.text = text;
	}

	public DataType getType() {
		return type;
	}

	/** The text, or the default when there is none. */
	public String getString(String defaultValue) {
		// Only null takes the default; an empty text is returned as it is.
		return text == null ? defaultValue : text;
	}
}
