package ElteTo;

/**
 * A column of a query's result as its expressions make it: its name, alias, the expressions, the
 * data type and whether it is bound; a user-defined function's column says so in its function type.
 */
public class ResultColumn extends ObjectRecord {

	private final String name;
	private final RowList<Expression> expressions;
	private final String dataType;
	/** UDF for a user-defined function's column; null for others. */
	String functionType;

	public ResultColumn(String name, String alias, RowList<Expression> expressions, String dataType) {
		// Starts unbound.
		this(name, alias, expressions, false, dataType);
	}

	public ResultColumn(String name, String alias, RowList<Expression> expressions, boolean resolved, String dataType) {
		this.name = name;
		// alias and resolved are the inherited fields of ObjectRecord.
		this.alias = alias;
		this.expressions = expressions;
		this.resolved = resolved;
		this.dataType = dataType;
	}

	@Override
	public String getName() {
		return name;
	}

	public RowList<Expression> getExpressions() {
		return expressions;
	}

	public String getDataType() {
		return dataType;
	}

	public String getFunctionType() {
		return functionType;
	}

	@Override
	public String toString() {
		// A column with no expressions prints its quoted name; one with expressions prints them as
		// a list.
		return expressions.isEmpty() ? ObjectIdField.quote(name) : ObjectRecord.list(expressions, false);
	}
}
