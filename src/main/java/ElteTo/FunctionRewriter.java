package ElteTo;

/**
 * Rewrites a function call of one SQL dialect into the form the program runs.
 */
interface FunctionRewriter {

	/** The rewritten expression; the call's alias is kept. */
	Expression rewrite(ObjectRecord expression) throws Exception;

	/** Whether this rewriter handles the expression. */
	boolean matches(ObjectRecord expression);

	/** The rewriters of MySQL functions. */
	FunctionRewriter[] MYSQL = {new CastTypeRewriter(), new CurrentTimeFunctionRule(), new ExtractFunctionConverter(),
			new NowFunctionRewriter(), new NullIfRewriter(), new UpperFunctionRewriter()};

	/**
	 * Rewrites each function call of the statement, inner calls first, with the first MySQL rewriter
	 * that matches it. When strict, a call a rewriter fails on is an error; else it stays as written.
	 */
	static void rewriteAll(SqlStatement statement, boolean strict) throws Exception {
		new StatementWalker() {
			@Override
			protected Expression visitExpression(Expression e) throws Exception {
				// Order matters: the first rewriter that matches wins, and the later ones are
				// never tried on that call.
				for (FunctionRewriter r : MYSQL) {
					if (e instanceof ObjectRecord && r.matches((ObjectRecord) e)) {
						try {
							return r.rewrite((ObjectRecord) e);
						} catch (Exception x) {
							if (strict) {
								throw x;
							}
							return e;
						}
					}
				}
				return e;
			}
		}.visitStatement(statement);
	}
}
