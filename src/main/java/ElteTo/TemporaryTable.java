package ElteTo;

/**
 * A result the server holds under a key while it is sent: its source, the wire columns of its rows
 * and of the table fields they come from, and a row's values.
 */
final class TemporaryTable {

	/**
	 * The key the server holds the result under; it is fixed for the object's life.
	 */
	final long key;
	final String name;
	QuerySource source;
	WireColumn[] columns;
	WireColumn[] fields;
	Object[] row;

	TemporaryTable(long key, String name) {
		this.key = key;
		this.name = name;
	}
}
