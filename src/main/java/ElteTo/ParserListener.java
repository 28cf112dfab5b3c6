/*
 * Takes the callbacks from ParserEngine.parse: onStatementStart, then what the statement names,
 * then onStatementEnd. A failed parse calls onError in place of the end.
 */
package ElteTo;

/**
 * Receives what the SQL parser engine finds in a statement.
 */
public interface ParserListener {

	void onStatementStart(String sql);

	void onStatementEnd(String sql);

	/**
	 * last is true for the final FROM source, or for the single table of a statement other than a
	 * query.
	 */
	void onTable(String table, String type, String alias, boolean last);

	void onColumn(String column);

	void onColumnAt(int position, String column);

	void onColumnMap(String mapName, String[] columnNames);

	void onFilter(String sql);

	void onGrouping(String sql);

	void onOrdering(String sql);

	void onError(String type, String description);

	void onProcedure(String catalog, String schema, String name, boolean last);

	void onSubquery(String sql, String alias);
}
