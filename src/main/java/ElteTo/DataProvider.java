package ElteTo;

import java.util.List;

/**
 * What a statement reads its data through: an operation run in a context gives its rows.
 */
public interface DataProvider {

	/**
	 * Gives the rows the operation produced for the context.
	 */
	List<DataRow> execute(String operation, WorkflowContext context) throws SqlException;
}
