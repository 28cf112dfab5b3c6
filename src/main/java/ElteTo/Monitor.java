package ElteTo;

/**
 * Wakes the threads that wait on an object.
 */
final class Monitor {

	private Monitor() {
	}

	public static void signal(Object resource) {
		// A null resource is skipped. notifyAll needs the object's monitor, hence the synchronized
		// block.
		if (resource != null) {
			synchronized (resource) {
				resource.notifyAll();
			}
		}
	}
}
