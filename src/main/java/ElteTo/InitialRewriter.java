package ElteTo;

/**
 * The first stage of the INFORMATION_SCHEMA rewriter chain, run last: the query as the client wrote it stays as it is.
 */
public class InitialRewriter extends BaseVisitor {

	/**
	 * Overrides nothing, so the query passes this stage unchanged.
	 */
	public InitialRewriter(BaseVisitor parent) {
		super(parent);
	}
}
