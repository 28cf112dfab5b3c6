package ElteTo;

import java.util.Collections;
import java.util.List;

/**
 * Makes cursors over rows: with the columns of a metadata, or with a query's select list mapped to
 * them.
 */
public class CursorFactory {

	/** A factory with no settings. */
	public static final CursorFactory INSTANCE = new CursorFactory(null, null);

	private final CursorContext context;

	/** The owner is the object the cursors are made for; the factory does not use it. */
	public CursorFactory(CursorContext context, Object owner) {
		this.context = context;
	}

	/** A cursor with the metadata's columns. The procedure the rows come from is named in them already. */
	public StreamCursor create(ResultSetMetadata metadata, List<DataRow> rows, QueryNode procedure) {
		return new ListCursor(rows, metadata.getColumns());
	}

	/** A cursor with the query's select list, mapped to the metadata's columns; a query with no select list, such as EXEC, has the metadata's. */
	public StreamCursor createForQuery(ParsedQuery query, ResultSetMetadata metadata, List<DataRow> rows, QueryNode procedure) throws Exception {
		// EXEC and CALL have no select list, so their rows keep the metadata's columns as they
		// are.
		if (query.getStatement().getSelectList().isEmpty()) {
			return create(metadata, rows, procedure);
		}
		QueryRowCursor cursor = new QueryRowCursor(context, query.getStatement(), rows);
		java.util.Hashtable<String, ResultSetMetadata> schemas = new java.util.Hashtable<>();
		// With no table name, the procedure's name keys the schema; it is lower-cased so the
		// cursor finds it in any case.
		String table = query.getTableName() != null ? query.getTableName() : procedure.getName();
		schemas.put(table.toLowerCase(), metadata);
		// The cursor maps its select list to the columns only once it holds the schemas.
		cursor.initialize(schemas);
		return cursor;
	}

	public StreamCursor createEmpty() {
		// No rows and no columns, for statements that write but return no result.
		return new ListCursor(Collections.emptyList(), new ColumnInfo[0]);
	}
}
