package ElteTo;

/**
 * A prebuilt request that a connection runs. Its members come with the code that uses them.
 */
public interface ConnectionRequest {
}
