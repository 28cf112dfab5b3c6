package ElteTo;

/**
 * The EDI tree node for text.
 */
class EdiTextNode extends EdiNode {

	EdiTextNode(String text) {
		// Type 2; only text nodes carry text, and they have no definition.
		super(2, null, text);
	}
}
