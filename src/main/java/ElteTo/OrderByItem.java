package ElteTo;

/**
 * An ORDER BY item: the expression and its direction.
 */
public class OrderByItem {

	private Expression expression;
	private final SortOrder order;

	public OrderByItem(Expression expression, SortOrder order) {
		this.expression = expression;
		this.order = order;
	}

	public Expression getExpression() {
		return expression;
	}

	void setExpression(Expression expression) {
		this.expression = expression;
	}

	public SortOrder getOrder() {
		return order;
	}

	@Override
	public String toString() {
		return expression + (order == SortOrder.Desc ? " DESC" : "");
	}
}
