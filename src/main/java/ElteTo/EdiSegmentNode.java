package ElteTo;

/**
 * The EDI tree node for a segment, described by its definition.
 */
class EdiSegmentNode extends EdiNode {

	EdiSegmentNode(EdiDescription description) {
		// Type 1 marks a segment; its text stays empty.
		super(1, description, "");
	}
}
