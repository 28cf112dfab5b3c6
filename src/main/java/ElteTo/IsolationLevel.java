package ElteTo;

/**
 * How a task is kept from the work of others.
 */
public interface IsolationLevel {
}
