package ElteTo;

/**
 * Reads values out of a session.
 */
public interface ValueExtractor {
}
