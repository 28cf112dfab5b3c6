/*
 * Exposes column access on a tracked record set by forwarding to the wrapped cursor when that
 * cursor is a ColumnRecordSet. Each column read is recorded through the inherited tracker first.
 */
package ElteTo;

/**
 * <p>Delegates specific methods to a {@link ColumnRecordSet} if
 * the specified recordSet implements the interface.</p>
 */
public class DelegatingResultWrapper extends TrackedRecordSet implements ColumnRecordSet {

  /**
   * Delegates method to the delegate set.
   */
  public DelegatingResultWrapper(DriverConnection connection,
      StreamCursor delegate, AccessTracker tracker) {
    super(connection, delegate, tracker);
  }

  /** {@inheritDoc} */
  @Override
  public ColumnInfo[] getColumns() {
    if (wrapped instanceof ColumnRecordSet) {
      return ((ColumnRecordSet) wrapped).getColumns();
    }
    // Returns an empty array, not null, when the wrapped cursor lacks column access, so callers
    // can loop without a null check.
    return new ColumnInfo[0];
  }

  /** {@inheritDoc} */
  @Override
  public Object getObject(String columnName, int columnIndex)
      throws Exception {

    if (wrapped instanceof ColumnRecordSet) {
      // The read is recorded against the current position only while a tracker is set and the set
      // is not done. Recording happens before delegating, so a read that then throws is still
      // counted.
      if (tracker != null && !done) {
        tracker.record(position,
            3, 1);
      }
      return ((ColumnRecordSet) wrapped).getObject(columnName,
          columnIndex);
    }

    // Null here means the cursor has no column access, which a caller can't tell apart from a null
    // column value.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Object getObject(int columnIndex) throws Exception {
    if (wrapped instanceof ColumnRecordSet) {
      if (tracker != null && !done) {
        tracker.record(position,
            3, 1);
      }
      return ((ColumnRecordSet) wrapped).getObject(columnIndex);
    }

    return null;
  }
}
