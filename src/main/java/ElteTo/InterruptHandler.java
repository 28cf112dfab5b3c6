package ElteTo;

/**
 * Keeps the interrupt of a thread whose wait was interrupted.
 */
final class InterruptHandler {

	private InterruptHandler() {
	}

	public static void handle(InterruptedException e) {
		// Restores the flag the exception cleared, so later waits and checks on this thread still
		// see the interrupt.
		Thread.currentThread().interrupt();
	}
}
