package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of DUAL, the table of one row and no columns: its select list (and WHERE) evaluated by
 * the program's engine over as many empty rows as asked, the context's functions (DATABASE(),
 * @@variables ...) at hand.
 */
public class DualTableQuery {

	private ServiceContext context;
	private QueryRequest query;
	/**
	 * The default is one row, as DUAL has.
	 */
	private int rowCount = 1;
	private RowCursor cursor;

	public void setContext(ServiceContext context) {
		this.context = context;
	}

	public void setQuery(QueryRequest query) {
		this.query = query;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void run() throws SqlException {
		SelectStatement select = (SelectStatement) query.getRoot();
		// With no columns and no column names, the select list and WHERE can refer only to
		// constants and functions.
		QueryEvaluator evaluator = new QueryEvaluator(select, new ResultSetMetadata(new ColumnInfo[0]), new String[0]);
		// Only a MetadataService context provides the context's functions.
		if (context instanceof MetadataService) {
			evaluator.setService((MetadataService) context);
		}
		List<DataRow> rows = new ArrayList<>();
		for (int i = 0; i < rowCount; i++) {
			rows.add(new DataRow());
		}
		// The WHERE filters the empty rows. Without one, all rowCount rows remain, and a rowCount
		// of 0 gives none.
		rows = evaluator.evaluate(rows, select.getWhere() == null ? List.of() : List.of(select.getWhere()), false, false);
		// cursor stays null until run has finished.
		cursor = new ListCursor(rows, evaluator.getColumns());
	}

	public RowCursor getCursor() {
		return cursor;
	}
}
