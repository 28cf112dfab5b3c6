package ElteTo;

import java.util.List;

/**
 * One page of the rows a query reads.
 */
public class Page extends QueryResult {

	private final List<DataRow> rows;

	public Page(List<DataRow> rows) {
		// Passes null to QueryResult; a page holds only its rows.
		super(null);
		this.rows = rows;
	}

	public List<DataRow> getRows() {
		return rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	@Override
	public QueryResult copy() {
		// The copy shares the same row list, not a duplicate of it.
		return new Page(rows);
	}
}
