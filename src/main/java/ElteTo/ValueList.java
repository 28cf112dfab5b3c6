/*
 * An IN list whose items are its children; clone gives a deep copy of the items.
 */
package ElteTo;

/**
 * A list of values in parentheses, as the right side of IN.
 */
public class ValueList extends ObjectRecord implements CompositeExpression {

	private Expression[] items;

	public ValueList(Expression[] items) {
		this.items = items;
	}

	@Override
	public Expression[] getChildren() {
		return items;
	}

	@Override
	public Object clone() {
		ValueList c = (ValueList) super.clone();
		// The array is cloned first so the copy has its own array, then each slot is replaced by a
		// clone of its item, so changing the copy's expressions leaves the original alone.
		c.items = items.clone();
		for (int i = 0; i < items.length; i++) {
			c.items[i] = (Expression) items[i].clone();
		}
		return c;
	}

	@Override
	public String toString() {
		return "(" + ObjectRecord.list(java.util.Arrays.asList(items), false) + ")";
	}
}
