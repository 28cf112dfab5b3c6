package ElteTo;

import java.util.List;

/**
 * A run of an operation whose rows and errors a RowCollector gathers.
 */
public interface ExecutionChecker {

	/**
	 * Rows come back on success; failures surface as SqlException for the collector to gather.
	 */
	List<DataRow> execute(ServiceContext context) throws SqlException;
}
