package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the rows of a cursor and hands each to handle; processRow keeps the values of the row
 * the cursor stands on.
 */
abstract class BaseRecordHandler {

	private final List<Object[]> rows = new ArrayList<>();

	/** Hands every row of the cursor, from the first, to handle. */
	public void handleAll(RowCursor cursor) throws Exception {
		// A reset first makes every call start from the first row.
		cursor.reset();
		// The walk stops at the first row the cursor cannot move to.
		for (int i = 0; i < cursor.getRowCount() && cursor.moveTo(i); i++) {
			handle(cursor);
		}
	}

	protected abstract void handle(RowCursor cursor) throws Exception;

	protected void processRow(RowCursor cursor) throws Exception {
		Object[] row = new Object[cursor.getColumnCount()];
		for (int c = 0; c < row.length; c++) {
			row[c] = cursor.getObject(c);
		}
		// Rows build up across calls and are never cleared here.
		rows.add(row);
	}

	public List<Object[]> getRows() {
		return rows;
	}
}
