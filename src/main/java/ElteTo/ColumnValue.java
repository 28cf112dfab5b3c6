package ElteTo;

/**
 * A column a statement names with the value it gives it.
 */
public class ColumnValue {

	private final String name;
	private final String value;

	/**
	 * Both are held as given; the value stays text.
	 */
	public ColumnValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
