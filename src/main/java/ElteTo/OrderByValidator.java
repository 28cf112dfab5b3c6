package ElteTo;

/**
 * Refuses a string literal as an ORDER BY item: it sorts nothing.
 */
final class OrderByValidator {

	public void validate(StatementCursor statements) throws SqlException {
		// Walks every statement until the cursor returns null.
		for (SelectStatement s = statements.next(); s != null; s = statements.next()) {
			for (OrderByItem item : s.getOrderBy()) {
				// Only string literals are refused; literals of other types pass this check.
				if (item.getExpression() instanceof Value && ((Value) item.getExpression()).getType() == DataType.STRING) {
					throw Exceptions.create(ErrorCategory.SQL, "A string cannot be an ORDER BY item: {0}.", item.getExpression());
				}
			}
		}
	}
}
