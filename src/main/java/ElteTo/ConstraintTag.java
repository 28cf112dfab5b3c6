package ElteTo;

/**
 * Represents a constraint tag structure.
 */
class ConstraintTag extends Asn1Object {

	/**
	 * Creates a new instance of ConstraintTag class.
	 */
	public ConstraintTag() {
		// Context-specific constructed tag 0xa0.
		this.tag = 0xa0;
	}
}
