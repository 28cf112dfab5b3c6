package ElteTo;

/**
 * A column a schema operation defines: its name and type.
 */
public class ColumnEntry {

	public final String name;
	/**
	 * The type is kept as a name, as the operation gives it.
	 */
	public final String typeName;

	public ColumnEntry(String name, String typeName) {
		this.name = name;
		this.typeName = typeName;
	}
}
