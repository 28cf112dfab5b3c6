/*
 * Evaluates a FROM-less SELECT into one row: visit turns each select item into a value through
 * evaluate and appends the row to the context, and execute gathers any failure into the shared
 * error list instead of throwing it.
 */
package ElteTo;

import java.math.BigDecimal;
import java.util.List;

/**
 * Runs a SELECT of values, after the rewriters it was built on, into a row of the context: each
 * item is a literal, or arithmetic on numbers. A SELECT that reads a table is an error here.
 */
final class SelectExecutor extends QueryRewriter {

	SelectExecutor(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	public void execute(SelectStatement statement, MetadataClient client, VisitContext context) {
		try {
			visitChain(statement, client, context);
		} catch (Exception e) {
			errors.add(e);
		}
	}

	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) throws Exception {
		SelectStatement s = (SelectStatement) statement;
		if (!s.getSources().isEmpty()) {
			throw Exceptions.create(ErrorCategory.SQL, "Only a SELECT of values can run here: {0}.", s);
		}
		Object[] row = new Object[s.getSelectList().size()];
		for (int i = 0; i < row.length; i++) {
			row[i] = evaluate(s.getSelectList().get(i));
		}
		context.getRows().add(row);
	}

	private static Object evaluate(Expression e) throws SqlException {
		if (e instanceof Value) {
			Value v = (Value) e;
			// NULL gives null, NUMBER a BigDecimal parsed from the text, any other type the text
			// itself.
			return v.getType() == DataType.NULL ? null : v.getType() == DataType.NUMBER ? new BigDecimal(v.getText()) : v.getText();
		}
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			Object l = evaluate(b.getLeft());
			Object r = evaluate(b.getRight());
			// Null on either side makes the whole result null, as in SQL.
			if (l == null || r == null) {
				return null;
			}
			if (l instanceof BigDecimal && r instanceof BigDecimal) {
				BigDecimal x = (BigDecimal) l;
				BigDecimal y = (BigDecimal) r;
				switch (b.getOperator()) {
				case PLUS:
					return x.add(y);
				case MINUS:
					return x.subtract(y);
				case MULTIPLY:
					return x.multiply(y);
				case DIVIDE:
					// A zero divisor gives null rather than an ArithmeticException; division
					// rounds to 16 digits (DECIMAL64), so 1 / 3 gives 0.3333333333333333.
					return y.signum() == 0 ? null : x.divide(y, java.math.MathContext.DECIMAL64);
				default:
					// Any other operator is taken as remainder: 7 and 3 give 1.
					return y.signum() == 0 ? null : x.remainder(y);
				}
			}
		}
		// Reached for other kinds of expression and for arithmetic on non-numbers, such as text
		// plus a number.
		throw Exceptions.create(ErrorCategory.SQL, "Cannot evaluate {0} here.", e);
	}
}
