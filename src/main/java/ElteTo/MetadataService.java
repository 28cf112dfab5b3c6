package ElteTo;

/**
 * Gives the functions the metadata of a session, by the key the query passes them.
 */
public interface MetadataService {

	/** The metadata under the key; null when there is none. */
	DatabaseMetadata findDatabase(String key) throws Exception;
}
