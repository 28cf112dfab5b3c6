package ElteTo;

import java.util.HashMap;

/**
 * A result row that can tell, for each of its columns, how many values the columns of the result
 * give it.
 */
public interface OutputMapping {

	/**
	 * Tells whether getColumnCounts has counts to give.
	 */
	boolean hasColumnCounts();

	/** The number of values of each column, by name. */
	HashMap<String, Integer> getColumnCounts();
}
