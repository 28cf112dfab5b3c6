package ElteTo;

/**
 * Provides a context for executing statements.
 */
public interface ExecutionContext extends ExecutableTask {
    /**
     * Gets the connection associated with this context.
     */
    DriverConnection getConnection();

    /**
     * Gets the task name.
     */
    String getName();

    /**
     * Gets the task timeout value.
     */
    int getTimeout();

    /**
     * Sets the timeout for this task.
     * 
     * @param timeout
     */
    void setTimeout(int timeout);

    /**
     * Returns <b>true</b> if the task is read-only.
     */
    boolean isReadOnly();

    /**
     * gets the transaction mode.
     */
    TransactionMode getTransactionMode();

    /**
     * sets the transaction mode for this task.
     * 
     * @param mode
     */
    void setTransactionMode(TransactionMode mode);

    /**
     * Gets the transaction isolation level.
     */
    IsolationLevel getIsolation();

    /**
     * Sets the transaction isolation level for this task.
     * 
     * @param isolation
     */
    void setIsolation(IsolationLevel isolation);

    /**
     * Runs the task.
     */
    @Override
    public abstract void run() throws Exception;

    /**
     * Adds a property with the given name and value to the property list of
     * this task.
     * 
     * @param name
     * @param value
     */
    void setProperty(String name, String value);

    /**
     * Returns the security context associated with this task.
     */
    SecurityContext getSecurity();

    /**
     * Gets the logger associated with this task.
     */
    Logger getLogger();

    /**
     * Sets the logger for this task.
     * 
     * @param logger
     */
    void setLogger(Logger logger);

    /** The statement the task runs. */
    QueryModel getQueryModel();

    /** The session the task runs in. */
    Session getSession();

    /** How a session fetches. */
    interface Session {

        /** How many fetches the session makes of one result. */
        int getFetchCount();
    }
}
