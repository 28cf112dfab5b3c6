package ElteTo;

/**
 * Whether a query's pages are read on a thread of their own (MaxThreads above 1), and how long a
 * reader waits for a page (Timeout, in seconds).
 */
public class ThreadingOption {

	private final ServiceContext connection;

	public ThreadingOption(ServiceContext connection) {
		this.connection = connection;
	}

	public boolean isEnabled() {
		// With no MaxThreads setting the default is 1, which leaves threading off.
		return PlatformInfo.toInt(connection.getProperty("MaxThreads"), 1) > 1;
	}

	/** The Timeout setting in seconds, else the value given. */
	public int getInt(int defaultValue) {
		// The property is read on each call, so a changed setting takes effect at once.
		return PlatformInfo.toInt(connection.getProperty("Timeout"), defaultValue);
	}
}
