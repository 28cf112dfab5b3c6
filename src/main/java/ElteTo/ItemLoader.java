package ElteTo;

/**
 * Loads the items (columns) of the table a statement refers to, as select-list items.
 */
public interface ItemLoader {

	/**
	 * Failures come out as any checked Exception, not only SqlException.
	 */
	RowList<ObjectRecord> loadItems(SearchContext search, MetadataClient store, SqlStatement statement) throws Exception;
}
