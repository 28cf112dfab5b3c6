/*
 * Bounded hand-off queue of row pages between producers that add pages and consumers that take
 * them, all guarded by one lock object. A producer waits in addPage while capacity pages are
 * queued, logging one suspend and one resume message. Consumers poll or await with an optional
 * timeout. Every wait loop re-checks state at least every 20 ms, so a missed notify only adds
 * delay. finish lets queued pages drain before signalling the end; cancel drops them and makes
 * later adds fail.
 */
package ElteTo;

import java.util.LinkedList;
import java.util.List;

class PageBuffer {
    private final Object lock = new Object();
    private LinkedList<List<DataRow>> pages;
    private final int capacity;
    private final ServiceContext owner;
    private boolean finished = false;
    private boolean cancelled = false;

    public PageBuffer(int capacity, ServiceContext owner) {
        // A zero or negative capacity falls back to 500 pages.
        if (capacity <= 0) capacity = 500;
        this.capacity = capacity;
        this.owner = owner;
        pages = new LinkedList<>();
    }

    public void finish() {
        synchronized (lock) {
            finished = true;
            notifyWaiters(lock);
        }
    }

    public boolean addPage(List<DataRow> page) {
        // Space is awaited outside the lock, so cancellation is checked again here before the page
        // is queued.
        if (!waitForSpace()) {
            return false;
        }
        synchronized (lock) {
            if (cancelled) return false;
            pages.add(page);
            notifyWaiters(lock);
            return true;
        }
    }

    public List<DataRow> pollPage(int timeoutMillis) throws SqlException {
        // A timeout of zero or less waits with no limit. With 5000 ms, error 327681 is thrown once
        // more than five seconds pass with no page queued and no finish.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            synchronized (lock) {
                // Queued pages are still returned after finish, so a null result means the buffer
                // is finished and fully drained.
                if (pages.size() > 0) {
                    List<DataRow> page = pages.poll();
                    notifyWaiters(lock);
                    return page;
                }
                if (finished) {
                    return null;
                }
            }
            if (timeoutMillis > 0 && System.currentTimeMillis() > deadline) {
                throw Exceptions.create(new ErrorInfo(ErrorCategory.CORE, 327681,
                        "Timeout waiting for next page in async page buffer"));
            }
            synchronized (lock) {
                waitFor(lock, 20);
            }
        }
    }

    /** Whether a page is ready now; it does not wait. */
    public boolean hasPages() {
        synchronized (lock) {
            return pages.size() > 0;
        }
    }

    /**
     * Waits like pollPage but leaves the page queued: it returns true when a page is ready and
     * false once the buffer is finished and empty.
     */
    public boolean awaitPage(int timeoutMillis) throws SqlException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            synchronized (lock) {
                if (pages.size() > 0) {
                    return true;
                }
                if (finished) {
                    return false;
                }
            }
            if (timeoutMillis > 0 && System.currentTimeMillis() > deadline) {
                throw Exceptions.create(new ErrorInfo(ErrorCategory.CORE, 327681,
                        "Timeout waiting for next page in async page buffer"));
            }
            synchronized (lock) {
                waitFor(lock, 20);
            }
        }
    }

    public void cancel() throws SqlException {
        synchronized (lock) {
            pages.clear();
            finished = true;
            cancelled = true;
            notifyWaiters(lock);
        }
    }

    private boolean waitForSpace() {
        // suspended records whether the producer had to wait at all, so suspend and resume are
        // each logged at most once per call, with the queue size last seen.
        boolean suspended = false;
        boolean ready = false;
        int size = 0;
        while (true) {
            synchronized (lock) {
                // Cancellation ends the wait with ready false, so addPage drops the page.
                if (cancelled) break;
                size = pages.size();
                if (size < capacity) {
                    ready = true;
                    break;
                }
                waitFor(lock, 20);
            }
            if (!suspended) {
                logProgress("[Download suspend] ", size);
                suspended = true;
            }
        }
        if (suspended) {
            logProgress("[Download resume] ", size);
        }
        return ready;
    }

    private void logProgress(String message, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(message).append(count).append("/").append(capacity).append("(pages)");
        owner.getLogger().log(5, LogCategory.BUFFER, sb.toString());
    }

    private void waitFor(Object lock, int timeout) {
        try {
            lock.wait(timeout);
        } catch (InterruptedException e) {
            InterruptHandler.handle(e);
        }
    }

    private void notifyWaiters(Object lock) {
        lock.notifyAll();
    }
}
