package ElteTo;

/**
 * Who a task runs as.
 */
public interface SecurityContext {
}
