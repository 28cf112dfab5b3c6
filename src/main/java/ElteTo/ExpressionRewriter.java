package ElteTo;

import java.util.List;

/**
 * Replaces the parts of an expression that a matcher picks.
 */
final class ExpressionRewriter {

	private ExpressionRewriter() {
	}

	/**
	 * The expression with each part the matcher matches replaced by what it resolves it to. An
	 * expression in which nothing is replaced comes back as the same object; one in which something
	 * is, as a new one.
	 */
	@SuppressWarnings("unchecked")
	static Expression rewrite(Expression expression, Expression alternate, ColumnMatcher matcher) {
		if (expression == null) {
			return null;
		}
		// A matched part is replaced whole; its children are not visited.
		if (matcher.matches(expression, alternate)) {
			return matcher.resolve(expression, alternate);
		}
		Expression copy = null;
		if (expression instanceof CompositeExpression) {
			Expression[] children = ((CompositeExpression) expression).getChildren();
			for (int i = 0; i < children.length; i++) {
				Expression r = rewrite(children[i], alternate, matcher);
				if (r != children[i]) {
					// Clone only on the first change, so an untouched tree keeps its identity and
					// callers can test for changes with ==.
					copy = copy == null ? (Expression) expression.clone() : copy;
					((CompositeExpression) copy).getChildren()[i] = r;
				}
			}
		}
		if (expression instanceof FunctionCall) {
			List<Object> args = ((FunctionCall) expression).getArguments();
			for (int i = 0; i < args.size(); i++) {
				// A null argument comes back as null, which equals itself, so it never forces a
				// copy.
				Expression r = rewrite((Expression) args.get(i), alternate, matcher);
				if (r != args.get(i)) {
					copy = copy == null ? (Expression) expression.clone() : copy;
					((FunctionCall) copy).getArguments().set(i, r);
				}
			}
		}
		// When something was replaced, the copy's other children are the clone's, not the original
		// nodes.
		return copy == null ? expression : copy;
	}
}
