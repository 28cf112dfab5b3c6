package ElteTo;

/**
 * The handler configured for an object: its name and what it is set with.
 */
class FieldInfo {

	public final String name;
	public final String value;

	/**
	 * Neither field can change after construction; either may be null.
	 */
	FieldInfo(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
