package ElteTo;

/**
 * The EDI tree node for the root of a document.
 */
class EdiRootNode extends EdiNode {

	EdiRootNode() {
		// Type 0; the root has no definition, so description is null.
		super(0, null, "");
	}
}
