package ElteTo;

/**
 * Told of what happens on a connection. Its members come with the code that uses them.
 */
public interface ConnectionListener {
}
