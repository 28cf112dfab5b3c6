/*
 * Holds an EXISTS test over one subquery as a one-element child array, so expression walkers can
 * reach and replace it.
 */
package ElteTo;

/**
 * EXISTS (subquery).
 */
public class ExistsCondition extends Condition implements CompositeExpression {

	private Expression[] query;

	public ExistsCondition(SubQuery query) {
		this.query = new Expression[] {query};
	}

	@Override
	public Expression[] getChildren() {
		return query;
	}

	@Override
	public Object clone() {
		ExistsCondition c = (ExistsCondition) super.clone();
		// The array is copied so that replacing the clone's child leaves the original untouched.
		c.query = query.clone();
		return c;
	}

	@Override
	public String toString() {
		return "EXISTS " + query[0];
	}
}
