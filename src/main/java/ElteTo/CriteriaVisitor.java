package ElteTo;

import java.util.List;

/**
 * A normalization rule: run visits the statement when the rule accepts it. Errors go to the shared
 * list instead of being thrown.
 */
public abstract class CriteriaVisitor {

	protected final RuleType ruleType;
	protected final MetadataClient metadataClient;
	/**
	 * Shared across rules: a rule records failures here so normalization can go on.
	 */
	protected final List<Exception> errors;

	protected CriteriaVisitor(RuleType ruleType, MetadataClient metadataClient, List<Exception> errors) {
		this.ruleType = ruleType;
		this.metadataClient = metadataClient;
		this.errors = errors;
	}

	/** Rewrites or checks the statement. */
	public abstract void visit(SqlStatement statement, VisitContext context);

	/** Whether the rule applies to the statement. */
	protected abstract boolean accepts(SqlStatement statement);

	public void run(SqlStatement statement, VisitContext context) {
		// A rule that does not accept the statement leaves it untouched.
		if (accepts(statement)) {
			visit(statement, context);
		}
	}

	/** A SELECT block. */
	protected boolean isSupported(SqlStatement statement) {
		return statement instanceof SelectStatement;
	}

	/** A SELECT, or a UNION of them, with a FROM clause somewhere. */
	protected boolean referencesTable(SqlStatement statement) {
		// Looks through every SELECT block, so a UNION counts when any block has a FROM.
		for (SelectStatement s : StatementCursor.blocks(statement)) {
			if (s.getFrom() != null) {
				return true;
			}
		}
		return false;
	}

	/** A statement that names a column anywhere. */
	protected boolean referencesColumn(SqlStatement statement) {
		// An array, so the anonymous walker can set it.
		boolean[] found = {false};
		try {
			new StatementWalker() {
				@Override
				protected Expression visitExpression(Expression e) {
					// The walk continues after a match; returning e leaves each expression
					// unchanged.
					found[0] |= e instanceof ObjectIdField;
					return e;
				}
			}.visitStatement(statement);
		} catch (Exception e) {
			// A walk failure is recorded, and the result is whatever was found before it.
			errors.add(e);
		}
		return found[0];
	}

	/** A query with an alias in a select list. */
	protected boolean referencesAlias(SqlStatement statement) {
		for (SelectStatement s : StatementCursor.blocks(statement)) {
			for (ObjectRecord item : s.getSelectList()) {
				if (item.hasAlias()) {
					return true;
				}
			}
		}
		return false;
	}

	/** A SELECT whose FROM joins sources. */
	protected boolean containsJoin(SqlStatement statement) {
		// Only a top-level SELECT is checked; a UNION gives false.
		if (statement instanceof SelectStatement) {
			for (TableReference t : ((SelectStatement) statement).getSources()) {
				// A nested source counts as a join too.
				if (t.hasJoin() || t.isNested()) {
					return true;
				}
			}
		}
		return false;
	}

	/** A query with an ORDER BY. */
	protected boolean containsOrderBy(SqlStatement statement) {
		for (SelectStatement s : StatementCursor.blocks(statement)) {
			if (!s.getOrderBy().isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
