/*
 * Replaces a two-argument NULLIF call with a CASE call that gives the same result, keeping any
 * alias; other functions pass through unchanged.
 */
package ElteTo;

/**
 * Rewrites NULLIF(a, b) into an equivalent CASE expression.
 * */
final class NullIfRewriter implements FunctionRewriter {

	@Override
	public Expression rewrite(ObjectRecord function) throws Exception {
		if (!PlatformInfo.equalsIgnoreCase("NULLIF", function.getName())) {
			return function; // not a NULLIF call; returned unchanged
		}

		// rewrite checks only the name, so this cast and the reads of two arguments rely on
		// matches having confirmed a FunctionCall with exactly two arguments.
		FunctionCall nullif = (FunctionCall) function;

		// CASE arguments are a leading null, then condition and result pairs tried in order, then
		// a trailing NULL when none holds: NULLIF(5, 5) reaches that NULL, NULLIF(5, NULL) returns
		// 5 from the second pair, and NULLIF(NULL, NULL) returns NULL from the first.
		RowList params = new RowList<>();
		params.add(null);
		params.add(
				new LogicalCondition(
						new ComparisonCondition(
								(Expression) nullif.getArguments().get(0), 
								FilterOperator.IS, 
								new Value(ValueFactory.nullValue()) 
						), 
						LogicalOperator.And, 
						new ComparisonCondition(
								(Expression) nullif.getArguments().get(1), 
								FilterOperator.IS, 
								new Value(ValueFactory.nullValue()) 
						) 
				)
		);
		params.add(new Value(ValueFactory.nullValue()));
		
		params.add(
				new LogicalCondition(
						new ComparisonCondition(
								(Expression) nullif.getArguments().get(0), 
								FilterOperator.IS, 
								new Value(ValueFactory.nullValue()) 
						), 
						LogicalOperator.Or, 
						new ComparisonCondition(
								(Expression) nullif.getArguments().get(1), 
								FilterOperator.IS, 
								new Value(ValueFactory.nullValue()) 
						)
				)
		);
		
		params.add(nullif.getArguments().get(0));
		
		params.add(new ComparisonCondition(
				(Expression) nullif.getArguments().get(0), 
				FilterOperator.NOT_EQUAL, 
				(Expression) nullif.getArguments().get(1)
		));
		
		params.add(nullif.getArguments().get(0));
		params.add(new Value(ValueFactory.nullValue()));

		if (function.hasAlias()) {
			return new FunctionCall("CASE", nullif.getAlias(), params);
		} else {
			return new FunctionCall("CASE", params);
		}
	}

	@Override
	public boolean matches(ObjectRecord function) {
		if (!(function instanceof FunctionCall)) {
			return false;
		}

		FunctionCall nullif = (FunctionCall) function;
		return PlatformInfo.equalsIgnoreCase("NULLIF", nullif.getName()) && 2 == nullif.getArguments().size();
	}
}
