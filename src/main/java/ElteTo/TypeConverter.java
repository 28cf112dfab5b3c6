package ElteTo;

/**
 * Converts the values of one column to the JDBC types they are read as; text is cut to the length
 * asked for.
 */
public class TypeConverter {

	private final ColumnInfo column;

	public TypeConverter(ColumnInfo column) {
		this.column = column;
	}

	/** The value as the type; a target length above 0 cuts text to it. */
	public Object convert(Object value, int type, int targetLength) throws SqlException {
		Object v = ColumnType.convert(value, type, column.getScale());
		// Only text longer than the target is cut: "abcdef" with a length of 4 gives "abcd"; a
		// length of 0 or less keeps it whole.
		return v instanceof String && targetLength > 0 && ((String) v).length() > targetLength ? ((String) v).substring(0, targetLength) : v;
	}
}
