/*
 * Holds the answer to a prepare request: the statement id plus the parameter and column lists,
 * whose counts and entries are read straight from those lists on each call.
 */
package ElteTo;

/**
 * What COM_STMT_PREPARE answers of a statement: its id, its parameters and its columns.
 */
public class StatementPrepareInfo {

	private final int statementId;
	private final ColumnList params;
	private final ColumnList columns;

	public StatementPrepareInfo(int statementId, ColumnList params, ColumnList columns) {
		this.statementId = statementId;
		this.params = params;
		this.columns = columns;
	}

	public int getStatementId() {
		return statementId;
	}

	public int getParamCount() {
		return params.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public WireColumn getParam(int index) {
		return params.get(index);
	}

	public WireColumn getColumn(int index) {
		return columns.get(index);
	}
}
