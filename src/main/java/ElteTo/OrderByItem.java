package ElteTo;

/**
 * An ORDER BY item: the expression, its direction, and two flags the parser leaves false: whether
 * the NULLs order and a collation were given.
 */
public class OrderByItem {

	private Expression expression;
	private final SortOrder order;
	private final boolean nullsOrder;
	private final boolean collation;

	public OrderByItem(Expression expression, SortOrder order, boolean nullsOrder, boolean collation) {
		this.expression = expression;
		this.order = order;
		this.nullsOrder = nullsOrder;
		this.collation = collation;
	}

	public Expression getExpression() {
		return expression;
	}

	/**
	 * The only mutable part; the direction and both flags are fixed when made.
	 */
	void setExpression(Expression expression) {
		this.expression = expression;
	}

	/** The name of the column the item sorts by; null when it sorts by something else. */
	public String getColumnName() {
		// Only a bare column reference gives a name; a function, literal or other expression gives
		// null.
		return expression instanceof ObjectIdField ? ((ObjectIdField) expression).getName() : null;
	}

	public SortOrder getDirection() {
		return order;
	}

	public boolean getNullsOrder() {
		return nullsOrder;
	}

	public boolean getCollation() {
		return collation;
	}

	@Override
	public String toString() {
		// Ascending adds nothing, so an ascending item prints as its expression alone; the flags
		// are never printed.
		return expression + (order == SortOrder.Desc ? " DESC" : "");
	}
}
