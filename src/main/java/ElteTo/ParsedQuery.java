package ElteTo;

/**
 * A parsed statement to run.
 */
public class ParsedQuery {

	private final SqlStatement statement;

	public ParsedQuery(SqlStatement statement) {
		this.statement = statement;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	public String getTableName() {
		return statement.getTableName();
	}

	/** The procedure a CALL statement calls; null for any other statement. */
	public ProcedureStatement getCallTarget() {
		return statement instanceof ProcedureStatement && ((ProcedureStatement) statement).call ? (ProcedureStatement) statement : null;
	}

	/** The procedure an EXEC statement runs; null for any other statement. */
	public ProcedureStatement getExecTarget() {
		return statement instanceof ProcedureStatement && !((ProcedureStatement) statement).call ? (ProcedureStatement) statement : null;
	}
}
