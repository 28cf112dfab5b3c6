package ElteTo;

/**
 * What evaluators read besides the row.
 */
public interface EvalContext {

	/** The connection whose type attributes the evaluators read. */
	Object getConnection();
}
