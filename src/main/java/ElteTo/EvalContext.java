package ElteTo;

/**
 * What evaluators read besides the row.
 */
public interface EvalContext {
}
