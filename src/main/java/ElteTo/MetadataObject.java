package ElteTo;

/**
 * A column of a table, as the metadata lists it.
 */
public class MetadataObject {

	private final String name;
	private final boolean selectable;

	/**
	 * Name and selectable are fixed here; nothing changes them afterwards.
	 */
	public MetadataObject(String name, boolean selectable) {
		this.name = name;
		this.selectable = selectable;
	}

	public String getName() {
		return name;
	}

	public boolean isSelectable() {
		return selectable;
	}
}
