/*
 * Replaces each column reference that has no table and whose name is a context variable with a
 * literal of that variable's value, across every expression of the statement.
 */
package ElteTo;

import java.util.List;

/**
 * Puts the values of the context's @variables in place of the variables a statement names.
 */
final class ResultWriter extends QueryRewriter {

	ResultWriter(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(SqlStatement statement, MetadataClient client, VisitContext context) throws Exception {
		new StatementWalker() {
			@Override
			protected Expression visitExpression(Expression e) {
				if (e instanceof ObjectIdField && ((ObjectIdField) e).getTable() == null && context.getVariables().containsKey(((ObjectIdField) e).getName())) {
					Object v = context.getVariables().get(((ObjectIdField) e).getName());
					// A null value gives the NULL literal, a Number such as 5 gives NUMBER "5",
					// and any other value gives a STRING of its text.
					Value value = v == null ? new Value(DataType.NULL, "NULL") : new Value(v instanceof Number ? DataType.NUMBER : DataType.STRING, v.toString());
					value.alias = ((ObjectIdField) e).alias;
					return value;
				}
				return e;
			}
		}.visitStatement(statement);
	}
}
