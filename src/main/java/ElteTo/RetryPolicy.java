package ElteTo;

/**
 * How long to wait before a request is tried again.
 */
public class RetryPolicy {

	private int delay;

	/** The wait in milliseconds. */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	void pause() {
		try {
			// The wait ends early, and the interrupt flag is set again so callers can still see
			// it.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
