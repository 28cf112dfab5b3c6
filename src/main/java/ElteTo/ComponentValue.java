package ElteTo;

/**
 * One component of a composite EDI element.
 */
class ComponentValue {

	private final String text;

	/**
	 * Text is held as given, null included; nothing here parses it.
	 */
	ComponentValue(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
