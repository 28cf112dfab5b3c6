package ElteTo;

/**
 * How a task commits its work.
 */
public interface TransactionMode {
}
