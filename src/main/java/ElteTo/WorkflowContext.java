package ElteTo;

/**
 * The context a procedure runs in; its members come with the code that uses them.
 */
public interface WorkflowContext {
}
