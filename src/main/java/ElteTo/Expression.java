package ElteTo;

/**
 * A node of a parsed SQL expression; toString gives it as SQL text.
 */
public abstract class Expression implements Cloneable {

	/** Whether this is a literal value. */
	public boolean isLiteral() {
		return false;
	}

	/** The literal's value; null when this is not a literal. */
	public TypedValue getValue() {
		return null;
	}

	/** A copy of this node and of the nodes under it. */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
