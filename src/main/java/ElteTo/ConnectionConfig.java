package ElteTo;

/**
 * The settings of a connection.
 */
public interface ConnectionConfig {
}
