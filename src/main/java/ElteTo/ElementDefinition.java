package ElteTo;

/**
 * A simple EDI element or component: its data type, length bounds and whether it may be left out.
 */
class ElementDefinition extends EdiDescription {

	public final int type;
	/**
	 * Unlike the other fields these are not final, so the setters can change the length bounds
	 * after construction.
	 */
	public int minLength;
	public int maxLength;
	public final boolean conditional;

	/**
	 * A null id or name given here replaces the inherited empty defaults.
	 */
	ElementDefinition(String id, int type, int minLength, int maxLength, boolean conditional, String name) {
		this.id = id;
		this.type = type;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.conditional = conditional;
		this.name = name;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
