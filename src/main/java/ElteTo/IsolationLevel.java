package ElteTo;

/**
 * How a task is kept from the work of others; its members come with the code that uses them.
 */
public interface IsolationLevel {
}
