package ElteTo;

/**
 * Makes the rows that requests and records are built in.
 */
final class DataRowFactory {

	private DataRowFactory() {
	}

	/**
	 * Each call gives a new row, never one shared with another caller.
	 */
	static DataRow create() {
		return new DataRow();
	}
}
