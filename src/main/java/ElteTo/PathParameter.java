package ElteTo;

/**
 * A value that takes the place of {name} in a URL path.
 */
public class PathParameter {

	final String name;
	final String value;

	/**
	 * Both are kept as given; neither is encoded here.
	 */
	public PathParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
