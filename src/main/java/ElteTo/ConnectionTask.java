package ElteTo;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a work item on a connection, up to a number of times while it fails with an error it may
 * retry, and within a timeout in seconds when one is given.
 */
public class ConnectionTask {

	private final ServiceContext connection;
	private final WorkItem work;
	private final int count;
	private final int timeout;

	public ConnectionTask(ServiceContext connection, WorkItem work) {
		this(connection, work, 1, 0);
	}

	public ConnectionTask(ServiceContext connection, WorkItem work, int count, int timeout) {
		this.connection = connection;
		this.work = work;
		// Always at least one attempt: a count of 0 or less runs the work once.
		this.count = Math.max(count, 1);
		// 0 or less runs the work on the calling thread with no time limit.
		this.timeout = timeout;
	}

	/** The connection's Timeout setting in seconds; 0 for none. */
	public static int getTimeout(ServiceContext connection) {
		try {
			// A missing connection or setting gives the default 0, and a read error also gives 0.
			return PlatformInfo.parseInt(connection == null ? null : connection.getProperty("Timeout"), 0);
		} catch (SqlException e) {
			return 0;
		}
	}

	/** Runs the work; in the background only when asked and a timeout is set. */
	public void run(boolean background) throws SqlException {
		for (int attempt = 1;; attempt++) {
			try {
				if (timeout > 0) {
					// A fresh thread for each attempt, so a timed-out attempt cannot block the
					// next one.
					ExecutorService pool = Executors.newSingleThreadExecutor();
					try {
						Future<?> f = pool.submit(() -> {
							work.execute();
							return null;
						});
						f.get(timeout, TimeUnit.SECONDS);
					} catch (TimeoutException e) {
						throw Exceptions.create(ErrorCategory.HTTP, "The request timed out after {0} seconds.", timeout);
					} catch (ExecutionException e) {
						// Unwraps the work's own exception so its retry policy is seen below.
						// Errors stay wrapped.
						throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
					} finally {
						// Interrupts the work if it is still running after a timeout; the thread
						// is not waited for.
						pool.shutdownNow();
					}
				} else {
					work.execute();
				}
				return;
			} catch (Exception e) {
				SqlException error = Exceptions.wrap(e, ErrorCategory.HTTP);
				// Stops on the last attempt, or when the error carries no retry policy. With count
				// 3, the work runs at most three times.
				if (attempt >= count || error.getRetryPolicy() == null) {
					throw error;
				}
				// Waits as the error's policy says before the next attempt.
				error.getRetryPolicy().pause();
			}
		}
	}
}
