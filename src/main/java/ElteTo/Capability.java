package ElteTo;

/**
 * Marks a {@link DriverOperation} as advertising a capability.
 */
public interface Capability extends DriverOperation {
}
