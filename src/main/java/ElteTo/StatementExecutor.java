/*
 * One method runs a statement given its parser, contexts, variables, transaction mode, owner and
 * depth, and returns a RowCursor.
 */
package ElteTo;

import java.util.Hashtable;

public interface StatementExecutor {

	public RowCursor execute(DataProvider parser,
			ServiceContext serviceConnection,
			WorkflowContext c,
			Hashtable variables,
			ExecutionContext queryExecution,
			TransactionMode tm,
			Object owner,
			int depth) throws SqlException;

}
