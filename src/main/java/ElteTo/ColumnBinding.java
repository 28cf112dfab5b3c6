package ElteTo;

/**
 * What a query column reads: the result column, the name it is found under and the extension
 * that makes it read by name from the row.
 */
public class ColumnBinding {

	private final ColumnInfo column;
	public String alias;
	/**
	 * Both alias and extension start as null and are set after construction.
	 */
	public String extension;

	public ColumnBinding(ColumnInfo column) {
		this.column = column;
	}

	public ColumnInfo getColumn() {
		return column;
	}
}
