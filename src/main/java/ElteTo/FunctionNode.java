package ElteTo;

/**
 * A function that a ValueBuilder builds. Its members come with the code that uses them.
 */
public interface FunctionNode {
}
