package ElteTo;

/**
 * How many rows a query fetches at most; 0 for all.
 */
public class FetchOptions {

	/**
	 * 0 means no limit, not zero rows; negative values are not checked.
	 */
	private final int maxRows;

	public FetchOptions(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxRows() {
		return maxRows;
	}
}
