package ElteTo;

/**
 * The EDI tree node for a loop of segments.
 */
class EdiLoopNode extends EdiNode {

	EdiLoopNode(EdiDescription description) {
		// Type 3 marks a loop; its text stays empty.
		super(3, description, "");
	}
}
