package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What a metadata driver knows of the catalogue it describes: the tables of its base, each with its
 * columns, read once into the shared table cache (by catalog and name), or, while a query is
 * restricted to one table, that table alone; its schema reader answers lookups on them.
 */
public class SchemaMetadataHandler {

	/**
	 * The map is the shared table cache, keyed catalog + "." + name, so a null catalog gives the
	 * key "null.name".
	 */
	private final QueryDriver driver;
	private final ConnectionBase base;
	private final ProviderRegistry owner;
	private final Hashtable<String, TableEntry> tables;
	private final String name;
	private final TraceLog listener;
	private SchemaReader reader;
	private boolean loaded;
	private String[] only;

	public SchemaMetadataHandler(QueryDriver driver, ConnectionBase base, ProviderRegistry owner, Hashtable<String, TableEntry> tables, String name,
			TraceLog listener) {
		this.driver = driver;
		this.base = base;
		this.owner = owner;
		this.tables = tables;
		this.name = name;
		this.listener = listener;
	}

	public void setSchemaReader(SchemaReader reader) {
		this.reader = reader;
	}

	public SchemaReader getSchemaReader() {
		return reader;
	}

	/** Restricts the lookups to the table of the catalog (null: none), until restricted otherwise. */
	public synchronized void restrict(String catalog, String table) {
		only = catalog == null || table == null ? null : new String[] {catalog, table};
	}

	/** The tables of the base with their columns (those of the restriction), read on first use. */
	public synchronized List<TableEntry> entries() throws Exception {
		// The catalogue is read only until it has been read whole. Under a restriction, it is not
		// read at all once that one table is cached.
		if (!loaded && base != null && (only == null || !tables.containsKey(only[0] + "." + only[1]))) {
			for (TableDefinition t : only == null ? base.getTables(null, null, null) : base.getTables(only[0], null, only[1])) {
				// A table already in the shared cache keeps its entry and is not read again.
				if (!tables.containsKey(t.getCatalog() + "." + t.getName())) {
					tables.put(t.getCatalog() + "." + t.getName(), new TableEntry(t, base.getColumns(t.getCatalog(), t.getSchema(), t.getName())));
				}
			}
			// A restricted read covers one table, so only an unrestricted read marks the catalogue
			// loaded.
			loaded = only == null;
			if (listener != null) {
				// The count is the whole shared cache, not only the tables read in this call.
				listener.log(3, name, "Read " + tables.size() + " tables of the catalogue.");
			}
		}
		List<TableEntry> list = new ArrayList<>();
		for (TableEntry e : tables.values()) {
			// A restricted lookup matches catalog and name ignoring case, unlike the exact cache
			// key.
			if (only == null || PlatformInfo.equalsIgnoreCase(e.table.getCatalog(), only[0]) && PlatformInfo.equalsIgnoreCase(e.table.getName(), only[1])) {
				list.add(e);
			}
		}
		// The entries are sorted by catalog.name ignoring case, since the Hashtable keeps no
		// order.
		list.sort((a, b) -> (a.table.getCatalog() + "." + a.table.getName()).compareToIgnoreCase(b.table.getCatalog() + "." + b.table.getName()));
		return list;
	}
}
