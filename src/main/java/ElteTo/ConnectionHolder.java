package ElteTo;

/**
 * Holds a connection while a statement is normalized and gives the rules its metadata: a
 * connection that is a MetadataClient answers; any other gives none. release lets it go.
 */
final class ConnectionHolder implements MetadataClient {

	/**
	 * Not final, because release clears it. After release, instanceof fails and lookups answer
	 * with empty arrays.
	 */
	private VaultConnection connection;

	ConnectionHolder(VaultConnection connection) {
		this.connection = connection;
	}

	@Override
	public MetadataObject[] getObjects(String catalog, String schema, String table) throws Exception {
		// A connection without metadata gives an empty array, never null, so rules can loop
		// without checks.
		return connection instanceof MetadataClient ? ((MetadataClient) connection).getObjects(catalog, schema, table) : new MetadataObject[0];
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		return connection instanceof MetadataClient ? ((MetadataClient) connection).getIndexes(catalog, schema, table) : new IndexInfo[0];
	}

	void release() {
		connection = null;
	}
}
