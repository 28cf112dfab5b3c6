package ElteTo;

/**
 * Told of each access to a row set: the row, the kind of access and how many.
 */
public interface AccessTracker {

	/**
	 * Each call reports one row; count says how many accesses of that kind it covers.
	 */
	void record(int position, int kind, int count);
}
