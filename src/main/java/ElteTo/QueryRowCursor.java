package ElteTo;

import java.util.List;

/**
 * The cursor over the rows of a query's result held in memory: each select-list column reads the
 * row's value of the result column it maps to.
 */
public class QueryRowCursor extends AbstractResultCursor implements StreamCursor {

	private final List<DataRow> rows;

	public QueryRowCursor(CursorContext context, SqlStatement query, List<DataRow> rows) {
		super(context, query);
		this.rows = rows;
	}

	@Override
	public int getRowTotal() {
		return rows.size();
	}

	@Override
	void bindRow(Object row) {
		setRow((DataRow) row);
	}

	@Override
	public boolean next() throws Exception {
		if (super.next()) {
			// super.next has already moved rowIndex to the row to bind.
			bindRow(rows.get(rowIndex));
			return true;
		}
		return false;
	}

	@Override
	public boolean seek(int index) throws Exception {
		super.seek(index);
		// A negative index leaves the cursor before the first row with nothing bound; the result
		// is always true.
		if (index >= 0) {
			bindRow(rows.get(index));
		}
		return true;
	}

	@Override
	public boolean movePrevious() throws Exception {
		if (super.movePrevious()) {
			bindRow(rows.get(rowIndex));
			return true;
		}
		return false;
	}

	@Override
	protected Object readRawValue(int idx) {
		// Looked up by the descriptor's column name, so a value follows its mapped result column,
		// not its position.
		return rows.get(rowIndex).getObject(descriptors[idx].getColumnName());
	}

	@Override
	public boolean isScrollable() {
		return true;
	}

	@Override
	public boolean moveTo(int index) throws Exception {
		return seek(index);
	}

	@Override
	public ColumnInfo[] getColumns() {
		return descriptors;
	}

	@Override
	public Object getValue(int index) throws Exception {
		return getObject(index);
	}

	@Override
	public int getColumnCount() {
		return descriptors.length;
	}

	@Override
	public int getRow() {
		return rowIndex;
	}

	/** Rows are not handed out as they are read. */
	@Override
	public void setCallback(Callback callback) {
	}
}
