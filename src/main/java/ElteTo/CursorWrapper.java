package ElteTo;

/**
 * Reads through a cursor it keeps and may replace: moving, skipping and reading values go to the
 * current cursor.
 */
public abstract class CursorWrapper {

	protected final CursorContext cursorContext;
	protected StreamCursor cursor;
	protected ColumnInfo[] columnInfo;

	/** The owner is the object the cursor reads for; the wrapper does not use it. */
	protected CursorWrapper(CursorContext context, Object owner) {
		this.cursorContext = context;
	}

	/** Moves to the next row; false when there is none. */
	public boolean hasNext() throws Exception {
		// With no cursor there are no rows, so a closed wrapper gives false instead of failing.
		return cursor != null && cursor.next();
	}

	/** Whether there is another row, moving to it. */
	public boolean hasMore() throws Exception {
		return hasNext();
	}

	/** Moves over rows; false when they run out first. */
	public boolean skip(int rows) throws Exception {
		// skip(0) gives true without moving.
		for (int i = 0; i < rows; i++) {
			if (!hasNext()) {
				return false;
			}
		}
		return true;
	}

	public ColumnInfo[] getColumns() {
		return columnInfo;
	}

	public Object getValue(int index) throws Exception {
		return cursor.getValue(index);
	}

	public void closeCursor() throws Exception {
		if (cursor != null) {
			cursor.close();
			// Cleared so a second close does nothing.
			cursor = null;
		}
	}
}
