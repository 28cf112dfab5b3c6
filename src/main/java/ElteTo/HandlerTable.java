package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers of one object type: rows of id, path and handler object.
 */
class HandlerTable {

	private final List<Object[]> rows = new ArrayList<>();

	public void addRow(String id, String path, Object handler) {
		rows.add(new Object[] {id, path, handler});
	}

	/** The row of the id, or else of the path (either may be null), or -1. */
	public int findRow(String id, String path) {
		for (int i = 0; i < rows.size(); i++) {
			// An id match and a path match count alike, so the first row that matches either wins,
			// even if a later row matches the id.
			if ((id != null && id.equals(rows.get(i)[0])) || (path != null && path.equals(rows.get(i)[1]))) {
				return i;
			}
		}
		return -1;
	}

	public Object getObject(int row) {
		// The row must come from findRow and must not be -1, or get throws
		// IndexOutOfBoundsException.
		return rows.get(row)[2];
	}
}
