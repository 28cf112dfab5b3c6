package ElteTo;

/**
 * A function that a ValueBuilder builds.
 */
public interface FunctionNode {
}
