/*
 * Serves a list of rows through the ResultRow interface: next moves a cursor, indexOf finds a
 * column's position by name in any case, and getString reads that column from the current row.
 */
package ElteTo;

import java.util.List;

/**
 * Rows to write under their column names, read one at a time with next.
 */
public class RowSource implements ResultRow {

	private final List<String> columns;
	private final List<DataRow> rows;
	/**
	 * Starts before the first row, so getString needs next to have returned true.
	 */
	private int position = -1;

	public RowSource(List<String> columns, List<DataRow> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public boolean next() {
		return ++position < rows.size();
	}

	public int size() {
		return rows.size();
	}

	@Override
	public int indexOf(String column) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).equalsIgnoreCase(column)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getString(int index) {
		return rows.get(position).get(columns.get(index));
	}
}
