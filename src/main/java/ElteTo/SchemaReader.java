package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the tables, columns and keys of the catalogue a metadata driver's handler holds; names
 * given null match all, and otherwise in any case.
 */
public class SchemaReader {

	private final QueryDriver driver;

	/**
	 * The options are not used.
	 */
	public SchemaReader(QueryDriver driver, Object options) {
		this.driver = driver;
	}

	private SchemaMetadataHandler handler() {
		// The driver must be a MetadataDriver, or every lookup throws ClassCastException here.
		return ((MetadataDriver) driver).getMetadataHandler();
	}

	/** Reads the catalogue now rather than at the first lookup. */
	public void load() throws Exception {
		handler().entries();
	}

	/**
	 * This compares whole names, not patterns, so a name of "%" matches only a name that is "%". A
	 * null pattern matches every name.
	 */
	private static boolean matches(String name, String pattern) {
		return pattern == null || PlatformInfo.equalsIgnoreCase(name, pattern);
	}

	public TableDefinition[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
		List<TableDefinition> found = new ArrayList<>();
		for (TableEntry e : handler().entries()) {
			// Any TableType but VIEW, in any case and including none, counts as TABLE.
			String type = "VIEW".equalsIgnoreCase(e.table.getProperty("TableType")) ? "VIEW" : "TABLE";
			if (matches(e.table.getCatalog(), catalog) && matches(e.table.getSchema(), schema) && matches(e.table.getName(), table)
					&& (types == null || java.util.Arrays.asList(types).contains(type))) {
				found.add(e.table);
			}
		}
		return found.toArray(new TableDefinition[0]);
	}

	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		List<ColumnInfo> found = new ArrayList<>();
		for (TableEntry e : handler().entries()) {
			if (matches(e.table.getCatalog(), catalog) && matches(e.table.getSchema(), schema) && matches(e.table.getName(), table)) {
				for (ColumnInfo c : e.columns) {
					if (matches(c.getName(), column)) {
						found.add(c);
					}
				}
			}
		}
		return found.toArray(new ColumnInfo[0]);
	}

	/** The key columns (IsKey) of the tables. */
	public KeyInfo[] getKeys(String catalog, String schema, String table) throws Exception {
		List<KeyInfo> keys = new ArrayList<>();
		for (TableEntry e : handler().entries()) {
			// A table that does not match iterates an empty array, so only matching tables add
			// keys.
			for (ColumnInfo c : matches(e.table.getCatalog(), catalog) && matches(e.table.getSchema(), schema) && matches(e.table.getName(), table) ? e.columns : new ColumnInfo[0]) {
				if (c.isKey()) {
					keys.add(new KeyInfo(e.table.getName(), c.getName()));
				}
			}
		}
		return keys.toArray(new KeyInfo[0]);
	}

	/** None: the catalogue of a base lists its tables and columns only. */
	public RoutineInfo[] getRoutines(String catalog, String routine, Object options) {
		return new RoutineInfo[0];
	}
}
