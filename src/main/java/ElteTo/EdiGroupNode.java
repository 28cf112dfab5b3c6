package ElteTo;

/**
 * The EDI tree node for a group of segments.
 */
class EdiGroupNode extends EdiNode {

	EdiGroupNode(EdiDescription description) {
		// Type 4 marks a group; its text stays empty.
		super(4, description, "");
	}
}
