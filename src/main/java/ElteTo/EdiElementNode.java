package ElteTo;

/**
 * The EDI tree node for an element, described by its definition.
 */
class EdiElementNode extends EdiNode {

	EdiElementNode(EdiDescription description) {
		// Type 5 marks an element; element nodes carry no text of their own.
		super(5, description, "");
	}
}
