package ElteTo;

/**
 * Where a query result reads its rows.
 */
public interface QuerySource {

	StreamCursor getCursor();
}
