package ElteTo;

/**
 * A prebuilt request that a connection runs.
 */
public interface ConnectionRequest {
}
