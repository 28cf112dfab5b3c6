package ElteTo;

/**
 * A parsed statement to run.
 */
public class StatementQuery {

	private final SqlStatement statement;

	public StatementQuery(SqlStatement statement) {
		this.statement = statement;
	}

	public SqlStatement getStatement() {
		return statement;
	}
}
