package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over rows in memory. Its columns are given, or are the names of the first row; a value
 * is read from the row by its column's name.
 */
public class ListCursor implements StreamCursor, RowCursor, ColumnRecordSet {

	private final List<DataRow> rows;
	private ColumnInfo[] columns;
	private int index = -1;
	/**
	 * Starts as the list size but can be set to anything, such as -1; moving through rows goes by
	 * the list's size only.
	 */
	private int rowCount;
	private boolean open = true;
	private final List<Callback> listeners = new ArrayList<>();

	/** The owner is the object the cursor reads for; the cursor does not use it. */
	public ListCursor(CursorContext context, Object owner, List<DataRow> rows) {
		this(rows, null);
	}

	ListCursor(List<DataRow> rows, ColumnInfo[] columns) {
		this.rows = rows;
		this.columns = columns;
		this.rowCount = rows.size();
	}

	/** The row count the cursor tells; -1 when it is not known. */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	@Override
	public boolean isScrollable() {
		return true;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public boolean isEof() {
		// Before the first next the index is -1, so the cursor is not at the end; it is only after
		// next has moved past the last row.
		return index >= rows.size();
	}

	@Override
	public boolean next() throws Exception {
		// The index stops at the size, so further calls keep returning false.
		if (index < rows.size()) {
			index++;
		}
		if (index < rows.size()) {
			// Listeners see each row next moves to; moveTo calls none of them.
			for (Callback c : listeners) {
				c.accept(rows.get(index));
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean moveTo(int row) {
		// -1 goes back before the first row; an index out of range is refused and the position
		// kept.
		if (row < -1 || row >= rows.size()) {
			return false;
		}
		index = row;
		return true;
	}

	@Override
	public void reset() {
		index = -1;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public ColumnInfo[] getColumns() {
		if (columns == null) {
			List<ColumnInfo> list = new ArrayList<>();
			if (!rows.isEmpty()) {
				for (String name : rows.get(0).names()) {
					// Columns are the first row's names, all VARCHAR, worked out once and kept; no
					// rows gives no columns.
					list.add(new ItemRecord(list.size(), null, name, null, name, null, name, 0, 0, 0, 0, 0, false, false, false, false,
							false, false, false, "VARCHAR", null, (List<String>) null));
				}
			}
			columns = list.toArray(new ColumnInfo[0]);
		}
		return columns;
	}

	@Override
	public Object getObject(int idx) throws Exception {
		return getValueAt(index, idx);
	}

	@Override
	public Object getObject(String columnName, int columnIndex) throws Exception {
		ColumnInfo[] c = getColumns();
		for (int i = 0; i < c.length; i++) {
			// Names match ignoring case; with no match the given index is used.
			if (PlatformInfo.equalsIgnoreCase(c[i].getName(), columnName)) {
				return getObject(i);
			}
		}
		return getObject(columnIndex);
	}

	@Override
	public Object getValue(int idx) throws Exception {
		return getObject(idx);
	}

	@Override
	public Object getValue(int idx, int jdbcType) throws Exception {
		Object value = getObject(idx);
		// -99 gives the value unconverted; any other type converts it with the column's scale.
		return jdbcType == -99 ? value : ColumnType.convert(value, jdbcType, getColumns()[idx].getScale());
	}

	@Override
	public Object getValueAt(int row, int col) throws Exception {
		// Reading before the first next or after the end throws.
		if (row < 0 || row >= rows.size()) {
			throw Exceptions.create(ErrorCategory.CORE, "There is no row {0}.", row);
		}
		// Values are looked up by column name, so a row without that name depends on what DataRow
		// gives for it.
		return rows.get(row).getObject(getColumns()[col].getColumnName());
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return getColumns().length;
	}

	@Override
	public int getRow() {
		return index;
	}

	@Override
	public void addListener(Callback cb) {
		listeners.add(cb);
	}

	/** Each row moved to is handed to the callback. */
	@Override
	public void setCallback(Callback callback) {
		// Replaces every listener, including those from addListener.
		listeners.clear();
		listeners.add(callback);
	}
}
