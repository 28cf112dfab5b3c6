package ElteTo;

/**
 * A row of a MySQL result set: its values by column, sent as text or, for a prepared statement,
 * binary.
 */
public class Row {

	private final ColumnList columns;
	private final Object[] values;
	private final boolean binary;

	public Row(ColumnList columns, Object[] values, boolean binary) {
		this.columns = columns;
		this.values = values;
		this.binary = binary;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public boolean isBinary() {
		return binary;
	}

	public WireColumn getColumn(int index) {
		return columns.get(index);
	}

	public Object getValue(int index) {
		return values[index];
	}

	/** The value as text (a Boolean of a TINY column 1 or 0), cut to maxLength characters when that is above 0; null for NULL. */
	public String getString(int maxLength, int index) {
		Object v = values[index];
		// byte[] values decode with CharsetConstants.DEFAULT. Other objects use toString.
		String text = v == null ? null : v instanceof byte[] ? new String((byte[]) v, CharsetConstants.DEFAULT) : v.toString();
		// For a TINY column, true or false in any case becomes 1 or 0. Other text is left as it
		// is.
		text = getColumn(index).getType() == 1 && text != null && text.matches("(?i)true|false") ? PlatformInfo.toBoolean(text, false) ? "1" : "0" : text;
		// Example: maxLength 3 turns "abcdef" into "abc". A maxLength of 0 or less keeps the text
		// whole.
		return text != null && maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
	}
}
