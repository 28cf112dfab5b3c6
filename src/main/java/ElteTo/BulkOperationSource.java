package ElteTo;

/**
 * Tells which bulk operations (BULK_INSERT, BULK_UPDATE, BULK_DELETE, BULK_UPSERT) a table allows.
 */
public interface BulkOperationSource {

	/**
	 * Catalog and schema qualify the table's name.
	 */
	String[] getBulkOperations(String catalog, String schema, String table);
}
