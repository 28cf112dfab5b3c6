package ElteTo;

/**
 * A table of the catalogue as the metadata handler holds it: its definition and columns.
 */
final class TableEntry {

	final TableDefinition table;
	/**
	 * Kept as given, not copied; a change to the array changes the entry.
	 */
	final ColumnInfo[] columns;

	TableEntry(TableDefinition table, ColumnInfo[] columns) {
		this.table = table;
		this.columns = columns;
	}
}
