package ElteTo;

/**
 * A node of a parsed SQL expression; toString gives it as SQL text.
 */
public abstract class Expression implements Cloneable {

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
