package ElteTo;

/**
 * A connection of a driver: opened, it prepares a command as an execution and runs it to a cursor
 * of rows.
 */
public interface DriverConnection {

	void open() throws Exception;

	/**
	 * open must run first. prepare gives the execution that execute then runs.
	 */
	ExecutionContext prepare(QueryCommand command) throws Exception;

	RowCursor execute(ExecutionContext execution, FetchOptions options, int offset) throws Exception;
}
