package ElteTo;

/**
 * Told of what happens on a connection.
 */
public interface ConnectionListener {
}
