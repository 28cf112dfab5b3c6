package ElteTo;

/**
 * A connection of a driver; its members come with the code that uses them.
 */
public interface DriverConnection {
}
