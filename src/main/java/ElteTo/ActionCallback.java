package ElteTo;

/**
 * A procedure or table operation the driver runs in a workflow context.
 */
public interface ActionCallback {

	/**
	 * The caller reads the outcome from the context's rows after this returns.
	 */
	void execute(WorkflowContext context) throws SqlException;

	/** The operation's name; empty where the caller names it. */
	String getName();
}
