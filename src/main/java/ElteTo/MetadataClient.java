package ElteTo;

/**
 * What the rules ask of the metadata: the columns of a table and its indexes.
 */
public interface MetadataClient {

	/** The columns of the table. */
	MetadataObject[] getObjects(String catalog, String schema, String table) throws Exception;

	IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;
}
