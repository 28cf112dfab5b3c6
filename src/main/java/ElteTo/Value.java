/*
 * Wraps a TypedValue, from which the type and text come, and writes itself back as SQL literal
 * text.
 */
package ElteTo;

/**
 * A literal value: a string, a number, TRUE or FALSE, or NULL.
 */
public class Value extends ObjectRecord {

	private final TypedValue value;

	public Value(DataType type, String text) {
		this(new TypedValue(type, text));
	}

	public Value(TypedValue value) {
		this.value = value;
	}

	@Override
	public DataType getType() {
		return value.getType();
	}

	public String getText() {
		return value.getString(null);
	}

	@Override
	public boolean isLiteral() {
		return true;
	}

	@Override
	public TypedValue getValue() {
		return value;
	}

	@Override
	public String toString() {
		String text = getText();
		// A STRING is quoted with each inner quote doubled, so it's becomes 'it''s'; NULL prints
		// as the keyword; any other type prints its text bare.
		return getType() == DataType.STRING ? "'" + text.replace("'", "''") + "'" : getType() == DataType.NULL ? "NULL" : text;
	}
}
