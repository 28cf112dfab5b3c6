package ElteTo;

/**
 * The type of an object, by name.
 */
class ObjectType {

	private final String name;

	ObjectType(String name) {
		this.name = name;
	}

	/**
	 * The name exactly as given to the constructor; null is kept as null.
	 */
	public String getName() {
		return name;
	}
}
