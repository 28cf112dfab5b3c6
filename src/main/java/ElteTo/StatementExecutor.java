package ElteTo;

import java.util.Hashtable;

public interface StatementExecutor {

	/**
	 * depth is the nesting level of the statement, and owner is the object that started it.
	 */
	public znd execute(dqd parser,
			swb workspace,
			pse c,
			Hashtable variables,
			ExecutionContext resultMgr,
			lqb tm,
			Object owner,
			int depth) throws qse;

}
