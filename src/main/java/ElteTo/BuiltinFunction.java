package ElteTo;

/**
 * A built-in SQL function: its name, result type (a java.sql.Types code) and argument counts, and
 * the service it looks session values up in (none for a function of its arguments only).
 */
public abstract class BuiltinFunction implements FunctionDefinition {

	protected final MetadataService service;
	private final String name;
	private final int sqlType;
	private final int minArgs;
	private final int maxArgs;

	protected BuiltinFunction(MetadataService service, String name, int sqlType, int minArgs, int maxArgs) {
		this.service = service;
		this.name = name;
		this.sqlType = sqlType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	/** A function of its arguments only. */
	protected BuiltinFunction(String name, int sqlType, int minArgs, int maxArgs) {
		// With no service the function counts as deterministic.
		this(null, name, sqlType, minArgs, maxArgs);
	}

	@Override
	public String getName() {
		return name;
	}

	public int getSqlType() {
		return sqlType;
	}

	@Override
	public int getMinArgs() {
		return minArgs;
	}

	@Override
	public int getMaxArgs() {
		return maxArgs;
	}

	/** A function that reads session values gives each session its own result. */
	@Override
	public boolean isDeterministic() {
		return service == null;
	}

	@Override
	public int argumentCount(Object[] functionArguments) {
		// A null argument array counts as no arguments.
		return functionArguments == null ? 0 : functionArguments.length;
	}

	@Override
	public boolean isVarArgs() {
		// Differing counts, such as 1 to 3, make the function variadic.
		return minArgs != maxArgs;
	}

	@Override
	public boolean isNullable() {
		// Any built-in may give null, for instance from toResult.
		return true;
	}

	/** Refuses a number of arguments outside the function's counts. */
	protected void validateArguments(Object[] arguments) throws SqlException {
		int n = argumentCount(arguments);
		// Both bounds are inclusive; null arguments count as 0, so a function whose minArgs is 0
		// accepts them.
		if (n < minArgs || n > maxArgs) {
			throw Exceptions.create(ErrorCategory.SQL, "{0} takes {1} to {2} arguments, not {3}.", name, minArgs, maxArgs, n);
		}
	}

	protected boolean isNull(Object argument) {
		return argument == null;
	}

	/** The number as the result; not a number gives null. */
	protected Object toResult(double value) {
		// An infinite value, such as 1/0.0, also gives null.
		return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
	}
}
