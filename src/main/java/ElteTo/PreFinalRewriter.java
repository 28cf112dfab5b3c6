package ElteTo;

/**
 * The stage of the INFORMATION_SCHEMA rewriter chain before the last; it changes nothing the metadata driver needs changed.
 */
public class PreFinalRewriter extends BaseVisitor {

	public PreFinalRewriter(BaseVisitor parent) {
		// No method is overridden here, so this stage behaves exactly as BaseVisitor does.
		super(parent);
	}
}
