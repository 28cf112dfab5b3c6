package ElteTo;

/**
 * A stage of the INFORMATION_SCHEMA rewriter chain between the metadata stage and the last ones; it changes nothing the metadata driver needs changed.
 */
public class IntermediateRewriter extends BaseVisitor {

	/**
	 * Overrides nothing, so the statement passes this stage unchanged.
	 */
	public IntermediateRewriter(BaseVisitor parent) {
		super(parent);
	}
}
