package ElteTo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * An aggregate over the rows it is evaluated for: COUNT, SUM, AVG, MIN or MAX of its first
 * parameter. Each evaluation takes in one row and gives the result so far. Its type is its
 * parameter's.
 */
public abstract class AggregateFunction extends ExpressionNode {

	private final String name;
	protected final List<ExpressionNode> parameters;
	/**
	 * These running totals carry over from one evaluation to the next, and nothing here resets
	 * them, so one instance serves one pass over the rows.
	 */
	private long count;
	private BigDecimal sum = BigDecimal.ZERO;
	private Comparable<Object> extreme;

	protected AggregateFunction(ParseScope parent, String name, List<ExpressionNode> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	@Override
	public ColumnType getType(EvalContext context) throws Exception {
		return parameters.isEmpty() ? null : parameters.get(0).getType(context);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object evaluate(EvalContext context, DataRow row) throws Exception {
		// With no parameter every row counts as the value 1, so COUNT counts all rows.
		Object value = parameters.isEmpty() ? 1 : parameters.get(0).evaluate(context, row);
		// Null values are skipped: they are not counted, summed or compared.
		if (value != null) {
			count++;
			if (value instanceof Number) {
				// Going through the text keeps the decimal as written; a double 0.1 adds exactly
				// 0.1, not its binary expansion.
				sum = sum.add(new BigDecimal(value.toString()));
			}
			boolean max = name.equalsIgnoreCase("MAX");
			// Every name but MAX keeps the smallest value. Values must be comparable with one
			// another.
			if (extreme == null || (max ? extreme.compareTo(value) < 0 : extreme.compareTo(value) > 0)) {
				extreme = (Comparable<Object>) value;
			}
		}
		return result(name, count, sum, extreme);
	}

	/** The aggregate of the name from the count, sum and extreme (MIN or MAX) of the values taken in. */
	static Object result(String name, long count, BigDecimal sum, Object extreme) {
		switch (name.toUpperCase()) {
		case "COUNT":
			return count;
		case "SUM":
			// A SUM over no non-null values is null, not zero.
			return count == 0 ? null : sum;
		case "AVG":
			// The quotient is rounded to 16 digits: a sum of 10 over 3 rows gives
			// 3.333333333333333.
			return count == 0 ? null : sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
		default:
			return extreme;
		}
	}

	@Override
	public boolean isConstant() {
		return false;
	}
}
