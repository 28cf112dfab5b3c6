package ElteTo;

/**
 * Wraps a row set, keeping the position it has reached and whether it is done, for a tracker of
 * its accesses.
 */
public abstract class TrackedRecordSet implements StreamCursor {

	protected final DriverConnection connection;
	protected final StreamCursor wrapped;
	protected final AccessTracker tracker;
	/** The row reached, from 0; -1 before the first. */
	protected int position = -1;
	/** Whether the rows have run out. */
	protected boolean done;

	protected TrackedRecordSet(DriverConnection connection, StreamCursor wrapped, AccessTracker tracker) {
		this.connection = connection;
		this.wrapped = wrapped;
		this.tracker = tracker;
	}

	@Override
	public boolean isScrollable() throws Exception {
		return wrapped.isScrollable();
	}

	@Override
	public boolean next() throws Exception {
		// A row counts toward position only when the wrapped set really advanced; a failed next
		// leaves position at the last row reached.
		if (wrapped.next()) {
			position++;
			return true;
		}
		// Once set, done stays set: neither next nor moveTo clears it.
		done = true;
		return false;
	}

	@Override
	public boolean moveTo(int index) throws Exception {
		if (wrapped.moveTo(index)) {
			// Position follows the index asked for, and only when the wrapped set reached it.
			position = index;
			return true;
		}
		return false;
	}

	@Override
	public void close() throws Exception {
		// Marked done before closing, so the flag holds even if the wrapped close throws.
		done = true;
		wrapped.close();
	}

	@Override
	public Object getValue(int index) throws Exception {
		return wrapped.getValue(index);
	}

	@Override
	public Object getValue(int index, int jdbcType) throws Exception {
		return wrapped.getValue(index, jdbcType);
	}

	@Override
	public int getColumnCount() {
		return wrapped.getColumnCount();
	}

	@Override
	public int getRow() {
		return position;
	}

	@Override
	public void setCallback(Callback callback) {
		wrapped.setCallback(callback);
	}
}
