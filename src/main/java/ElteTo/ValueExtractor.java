package ElteTo;

/**
 * Reads values out of a session; its members come with the code that uses them.
 */
public interface ValueExtractor {
}
