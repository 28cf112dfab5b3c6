package ElteTo;

/**
 * A literal value: a string, a number or NULL.
 */
public class Value extends Expression {

	private final DataType type;
	private final String text;

	public Value(DataType type, String text) {
		this.type = type;
		this.text = text;
	}

	public DataType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return type == DataType.STRING ? "'" + text.replace("'", "''") + "'" : type == DataType.NULL ? "NULL" : text;
	}
}
