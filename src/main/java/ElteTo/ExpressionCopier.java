package ElteTo;

/**
 * Copies an expression to put it elsewhere in a statement.
 */
final class ExpressionCopier {

	private ExpressionCopier() {
	}

	/**
	 * A copy of the item, its columns passed through the remapper. The parent is the node the copy
	 * goes under; nodes do not point to their parents, so it is not needed.
	 */
	static Object copy(ObjectRecord item, Expression parent, ContextRemapper remapper) {
		// Clone first so remapping replaces the children of the copy, not those of the item still
		// in place.
		return remap((Expression) item.clone(), remapper);
	}

	private static Expression remap(Expression e, ContextRemapper remapper) {
		if (e instanceof ObjectIdField) {
			ObjectIdField c = remapper.remap((ObjectIdField) e);
			// The remapped column keeps the old alias, so output names do not change.
			c.alias = ((ObjectIdField) e).alias;
			return c;
		}
		if (e instanceof CompositeExpression) {
			Expression[] children = ((CompositeExpression) e).getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i] = remap(children[i], remapper);
			}
		}
		if (e instanceof FunctionCall) {
			@SuppressWarnings("unchecked")
			java.util.List<Object> args = ((FunctionCall) e).getArguments();
			for (int i = 0; i < args.size(); i++) {
				// Null arguments, such as a CASE without an operand, stay null.
				args.set(i, args.get(i) == null ? null : remap((Expression) args.get(i), remapper));
			}
		}
		return e;
	}
}
