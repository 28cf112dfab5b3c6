package ElteTo;

/**
 * A function call: its name and arguments. CAST keeps its type as a literal second argument,
 * EXTRACT its unit as a literal first argument, and CASE its operand (null when none), then each
 * WHEN and THEN, then the ELSE value when there is one.
 */
public class FunctionCall extends ObjectRecord {

	private final String name;
	private RowList arguments;

	public FunctionCall(String name, RowList<?> arguments) {
		this(name, null, arguments);
	}

	public FunctionCall(String name, String alias, RowList<?> arguments) {
		this.name = name;
		this.alias = alias;
		// The list is kept, not copied, so callers holding it see any rewrites.
		this.arguments = arguments;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The arguments, in the call's own list. */
	public RowList getArguments() {
		return arguments;
	}

	/** The OVER clause of a window function; the parser reads none, so it is null. */
	public Object getOverClause() {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		FunctionCall c = (FunctionCall) super.clone();
		// A fresh list of cloned arguments, so rewriting the copy leaves the original untouched.
		// Null arguments stay null.
		c.arguments = new RowList<>();
		for (Object a : arguments) {
			c.arguments.add(a == null ? null : ((Expression) a).clone());
		}
		return c;
	}

	@Override
	public String toString() {
		if (name.equalsIgnoreCase("CAST") && arguments.size() == 2) {
			// The type is the text of the second argument's literal, as in CAST(x AS INT).
			return name + "(" + arguments.get(0) + " AS " + ((Expression) arguments.get(1)).getValue().getString("") + ")";
		}
		if (name.equalsIgnoreCase("EXTRACT") && arguments.size() == 2) {
			// The unit comes first and the source second, as in EXTRACT(YEAR FROM d).
			return name + "(" + ((Expression) arguments.get(0)).getValue().getString("") + " FROM " + arguments.get(1) + ")";
		}
		if (name.equalsIgnoreCase("CASE")) {
			StringBuilder sb = new StringBuilder("CASE");
			// A null first argument means a searched CASE, which has no operand.
			if (arguments.get(0) != null) {
				sb.append(' ').append(arguments.get(0));
			}
			int i = 1;
			// Pairs start at index 1. With 6 arguments, 1 and 2 form one WHEN/THEN pair and 3 and
			// 4 the next, and 5 is the ELSE.
			for (; i + 1 < arguments.size(); i += 2) {
				sb.append(" WHEN ").append(arguments.get(i)).append(" THEN ").append(arguments.get(i + 1));
			}
			// An argument left over after the pairs is the ELSE; with an even count there is none.
			return (i < arguments.size() ? sb.append(" ELSE ").append(arguments.get(i)) : sb).append(" END").toString();
		}
		return name + "(" + ObjectRecord.list(arguments, false) + ")";
	}
}
