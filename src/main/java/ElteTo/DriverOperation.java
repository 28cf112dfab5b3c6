package ElteTo;

/**
 * An operation the driver offers.
 */
public interface DriverOperation {
}
