package ElteTo;

/**
 * What an EDI definition says of itself: its id and its name.
 */
abstract class EdiDescription {

	/**
	 * Both start empty rather than null; subclasses set them in their constructors.
	 */
	protected String id = "";
	protected String name = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
