package ElteTo;

/**
 * The stage of the INFORMATION_SCHEMA rewriter chain that puts each MySQL function of a query in
 * the form the driver's engine evaluates (FunctionRewriter: NOW(), UCASE() ...).
 */
public class DriverQueryRewriter extends BaseVisitor {

	private final QueryDriver driver;

	public DriverQueryRewriter(BaseVisitor parent, QueryDriver driver) {
		super(parent);
		this.driver = driver;
	}

	@Override
	protected void visitUnit(SelectStatement source) throws Exception {
		// The functions of the whole statement are rewritten in place.
		FunctionRewriter.rewriteAll(source, false);
	}
}
