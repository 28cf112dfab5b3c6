package ElteTo;

/**
 * The EDI tree node for an empty place.
 */
class EdiEmptyNode extends EdiNode {

	EdiEmptyNode() {
		// Type 6; an empty place has neither a definition nor text.
		super(6, null, "");
	}
}
