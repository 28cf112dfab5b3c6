package ElteTo;

/**
 * A parsed statement to run.
 */
public class ParsedQuery {

	private final SqlStatement statement;
	private final String text;

	public ParsedQuery(SqlStatement statement) {
		// No text: the query is known by its parsed statement alone.
		this(null, statement);
	}

	/** The statement with the text it was read from; a passthrough query has the text alone. */
	public ParsedQuery(String text, SqlStatement statement) {
		this.text = text;
		this.statement = statement;
	}

	public String getText() {
		return text;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	/** The kind of the statement; null for a passthrough query. */
	public StatementType getType() {
		// A passthrough query has no statement, so every statement-based getter returns null for
		// it.
		return statement == null ? null : statement.getType();
	}

	public String getTableName() {
		return statement == null ? null : statement.getTableName();
	}

	/** The procedure a CALL statement calls; null for any other statement. */
	public ProcedureStatement getCallTarget() {
		// A ProcedureStatement is a CALL when its call flag is set; getExecTarget takes the
		// others.
		return statement instanceof ProcedureStatement && ((ProcedureStatement) statement).call ? (ProcedureStatement) statement : null;
	}

	/** The statement as the source of its values, where it is one; else null. */
	public ExpressionSource getQueryStatement() {
		// Also null for a passthrough query, whose statement is null.
		return statement instanceof ExpressionSource ? (ExpressionSource) statement : null;
	}

	/** The procedure an EXEC statement runs; null for any other statement. */
	public ProcedureStatement getExecTarget() {
		return statement instanceof ProcedureStatement && !((ProcedureStatement) statement).call ? (ProcedureStatement) statement : null;
	}
}
