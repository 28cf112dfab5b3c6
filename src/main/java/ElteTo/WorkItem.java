package ElteTo;

import java.util.List;

/**
 * A unit of work a connection task runs.
 */
public interface WorkItem {

	/**
	 * May throw any exception.
	 */
	void execute() throws Exception;

	/** The rows the work gave, where it keeps them here. */
	List<DataRow> getResults();
}
