package ElteTo;

/**
 * An item of a select list or a column of a query: it has a name and may have an alias.
 */
public abstract class ObjectRecord extends Expression {

	protected String alias;

	public abstract String getName();

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		return alias != null && !alias.isEmpty();
	}
}
