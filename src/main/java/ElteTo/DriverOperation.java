package ElteTo;

/**
 * An operation the driver offers; its members come with the code that uses them.
 */
public interface DriverOperation {
}
