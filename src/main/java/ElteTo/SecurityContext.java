package ElteTo;

/**
 * Who a task runs as; its members come with the code that uses them.
 */
public interface SecurityContext {
}
