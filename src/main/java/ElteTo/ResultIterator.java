package ElteTo;

/**
 * Goes through the rows of a flat table: hasNext moves to the next row and tells whether there is
 * one; getValue reads a column of it.
 */
public class ResultIterator {

	private final String[] table;
	private final int width;
	private int row = -1;

	public ResultIterator(String[] table, int width) {
		this.table = table;
		this.width = width;
	}

	public boolean hasNext() {
		// Moves on even when it returns false, so call it once per row.
		row++;
		// Example: 7 values of width 3 give two rows, and the seventh value is never read.
		return (row + 1) * width <= table.length;
	}

	public String getValue(int column) {
		return table[row * width + column];
	}
}
