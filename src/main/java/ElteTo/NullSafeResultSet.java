/*
 * Every cursor operation goes straight to the delegate; only the two value getters post-process
 * their results, so navigation, counts, column info and listeners behave just as they do on the
 * wrapped cursor.
 */
package ElteTo;

/**
 * A wrapper {@link RowCursor} whose value getters return null instead of infinite or NaN
 * Double and Float values.
 */
public class NullSafeResultSet implements RowCursor {
    
    /**
     * Set at construction and never replaced; with a null delegate every call throws a
     * NullPointerException.
     */
    private RowCursor delegate;
    
    public NullSafeResultSet(RowCursor delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public boolean isOpen() throws Exception {
        return delegate.isOpen();
    }

    @Override
    public boolean isEof() throws Exception {
        return delegate.isEof();
    }

    @Override
    public boolean moveTo(int row) throws Exception {
        return delegate.moveTo(row);
    }

    @Override
    public void reset() throws Exception {
        delegate.reset();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return delegate.getColumns();
    }

    @Override
    public Object getObject(int column) throws Exception {
        return sanitize(delegate.getObject(column));
    }

    @Override
    public Object getValueAt(int row, int column) throws Exception {
        return sanitize(delegate.getValueAt(row, column));
    }

    @Override
    public int getRowCount() {
        return delegate.getRowCount();
    }

    @Override
    public int getColumnCount() throws Exception {
        return delegate.getColumnCount();
    }

    @Override
    public void addListener(Callback listener) {
        delegate.addListener(listener);
    }

    /**
     * Other types, null and finite numbers are returned unchanged; 1.0/0.0 and 0.0f/0.0f both
     * become null, while 1.5 stays 1.5.
     */
    private Object sanitize(Object value) {
        if (value instanceof Double) {
            Double dbl = (Double) value;
            if (dbl.isInfinite() || dbl.isNaN()) {
                value = null;
            }
        } else if (value instanceof Float) {
            Float flt = (Float) value;
            if (flt.isInfinite() || flt.isNaN()) {
                value = null;
            }
        }
        return value;
    }

}
