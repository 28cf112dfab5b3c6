package ElteTo;

/**
 * Counts the rows that the open results of a connection hold in their pages.
 */
public class PageRegistry {

	private int held;

	/**
	 * Synchronized so results opened and closed on different threads keep the count exact.
	 */
	public synchronized void reserve(int rows) {
		held += rows;
	}

	/** Gives back the rows of a result that is closed. */
	public synchronized void release(int rows) {
		held -= rows;
	}

	public synchronized int getHeld() {
		return held;
	}
}
