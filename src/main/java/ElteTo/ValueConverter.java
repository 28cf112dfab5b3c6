package ElteTo;

/**
 * Converts a column value for the statement that reads it.
 */
interface ValueConverter {

	/**
	 * The context is the statement that reads the value.
	 */
	Object convert(Object value, StatementContext context) throws Exception;
}
