package ElteTo;

import java.util.List;

/**
 * Reads the rows out of an answer.
 */
public interface ResultExtractor {

	/**
	 * RestOperationHandler calls this only after errorOf finds no error.
	 */
	List<DataRow> extract(HttpExecutor response, OpSettings settings) throws SqlException;
}
