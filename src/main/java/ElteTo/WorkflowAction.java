package ElteTo;

/**
 * Told of each row a request gives back.
 */
public interface WorkflowAction {

	/**
	 * Called once for each row; of checked exceptions it may throw only SqlException.
	 */
	void processRow(DataRow row) throws SqlException;
}
