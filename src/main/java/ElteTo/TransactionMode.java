package ElteTo;

/**
 * How a task commits its work; its members come with the code that uses them.
 */
public interface TransactionMode {
}
