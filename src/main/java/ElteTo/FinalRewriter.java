package ElteTo;

/**
 * The last stage of the INFORMATION_SCHEMA rewriter chain, run first; it changes nothing the metadata driver needs changed.
 */
public class FinalRewriter extends BaseVisitor {

	public FinalRewriter(BaseVisitor parent) {
		// Overrides nothing, so it behaves exactly as BaseVisitor does.
		super(parent);
	}
}
