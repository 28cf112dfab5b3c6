package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What a metadata driver knows of the catalogue it describes: the tables of its base, each with its
 * columns, read once into the shared table cache (by catalog and name); its schema reader answers
 * lookups on them.
 */
public class SchemaMetadataHandler {

	private final QueryDriver driver;
	private final ConnectionBase base;
	private final ProviderRegistry owner;
	private final Hashtable<String, TableEntry> tables;
	private final String name;
	private final TraceLog listener;
	private SchemaReader reader;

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

	/** The tables of the base with their columns, read on first use. */
	public synchronized List<TableEntry> entries() throws Exception {
		if (tables.isEmpty() && base != null) {
			for (TableDefinition t : base.getTables(null, null, null)) {
				tables.put(t.getCatalog() + "." + t.getName(), new TableEntry(t, base.getColumns(t.getCatalog(), t.getSchema(), t.getName())));
			}
			if (listener != null) {
				listener.log(3, name, "Read " + tables.size() + " tables of the catalogue.");
			}
		}
		List<TableEntry> list = new ArrayList<>(tables.values());
		list.sort((a, b) -> (a.table.getCatalog() + "." + a.table.getName()).compareToIgnoreCase(b.table.getCatalog() + "." + b.table.getName()));
		return list;
	}
}
