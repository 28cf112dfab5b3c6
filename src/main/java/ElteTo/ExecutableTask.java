package ElteTo;

/**
 * Base contract for a runnable unit; run may throw any exception.
 */
public interface ExecutableTask {
    /**
     * Runs the task.
     */
    public abstract void run() throws Exception;

}
