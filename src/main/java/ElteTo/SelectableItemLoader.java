/*
 * Lists the selectable objects of the table a statement references. The metadata store is queried
 * by catalog, schema and name, and each selectable result becomes an ObjectIdField using its name
 * twice, in store order.
 */
package ElteTo;

public class SelectableItemLoader implements ItemLoader {
	@Override
	public RowList<ObjectRecord> loadItems(SearchContext search, MetadataClient store, SqlStatement objects) throws Exception {
		RowList<ObjectRecord> results = new RowList<ObjectRecord>();
		TableReference parts = objects.getTableReference();
		MetadataObject[] elements = store.getObjects(parts.getCatalog(), parts.getSchema(), parts.getName());
		for(MetadataObject element : elements) {
			String name = element.getName();
			if(element.isSelectable()) {
				results.add(new ObjectIdField(name, name));
			}
		}
		return results;
	}
}
