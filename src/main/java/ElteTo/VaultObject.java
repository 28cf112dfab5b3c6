package ElteTo;

/**
 * One object of the Vault's metadata list (name, label_plural, source, url).
 */
public class VaultObject {

	/**
	 * Kept as given, not copied, so later changes to the row show here.
	 */
	private final DataRow row;

	public VaultObject(DataRow row) {
		this.row = row;
	}

	public String getValue(String name) {
		return row.get(name);
	}
}
