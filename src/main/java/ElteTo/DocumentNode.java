package ElteTo;

/**
 * A node of a parsed XML document: its name, its kind (element, text, comment, cdata,
 * instruction) and its value.
 */
class DocumentNode {

	private final String name;
	/**
	 * The kind is one of element, text, cdata, comment or instruction; getTarget matches on these
	 * strings. An element's value is empty.
	 */
	private final String kind;
	private final String value;

	DocumentNode(String name, String kind, String value) {
		this.name = name;
		this.kind = kind;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getValue() {
		return value;
	}
}
