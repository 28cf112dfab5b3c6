package ElteTo;

/**
 * A row being read whose values are found by column name.
 */
public interface ResultRow {

	/** The index of the column; -1 when there is none. */
	int indexOf(String column);

	/**
	 * The index comes from indexOf. -1 is not a valid index.
	 */
	String getString(int index) throws SqlException;
}
