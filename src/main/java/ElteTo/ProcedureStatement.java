package ElteTo;

/**
 * A procedure call, EXEC name arguments or CALL name(arguments), or a table function read in a
 * FROM clause as name(arguments).
 */
public class ProcedureStatement extends SqlStatement {

	RowList<ObjectRecord> parameters = new RowList<>();
	boolean tableFunction;
	/** Written as CALL name(arguments). */
	boolean call;

	public ProcedureStatement(ParseContext context) {
		super(context);
	}

	public RowList<ObjectRecord> getParameters() {
		return parameters;
	}

	/** The procedure's name. */
	public QueryNode getName() {
		return sourceName;
	}

	public boolean isTableFunction() {
		return tableFunction;
	}

	@Override
	public String toString() {
		String args = ObjectRecord.list(parameters, false);
		// A table function has no keyword. CALL always brackets the arguments. EXEC with no
		// arguments leaves no trailing space, giving just "EXEC p".
		return tableFunction ? target() + "(" + args + ")" : call ? "CALL " + target() + "(" + args + ")" : "EXEC " + target() + (args.isEmpty() ? "" : " " + args);
	}
}
