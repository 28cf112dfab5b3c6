package ElteTo;

/**
 * The settings of a connection. Its members come with the code that uses them.
 */
public interface ConnectionConfig {
}
