package ElteTo;

/**
 * The stage of the INFORMATION_SCHEMA rewriter chain that reads the catalogue a query needs before
 * it runs: the metadata handler's tables and columns.
 */
public class MetadataQueryRewriter extends BaseVisitor {

	private final SchemaMetadataHandler handler;

	public MetadataQueryRewriter(BaseVisitor parent, SchemaMetadataHandler handler) {
		super(parent);
		this.handler = handler;
	}

	@Override
	protected void visitUnit(SelectStatement source) throws Exception {
		handler.entries();
	}
}
