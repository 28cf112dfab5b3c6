package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the connection's metadata: with mode 1 the table list (SYSTABLES), with mode 2 also each
 * table's columns (SYSTABLECOLUMNS), read once and then given from the connection's cache; mode 0
 * keeps nothing.
 */
public class MetadataConnector extends BaseConnector {

	private int metadataMode;

	public MetadataConnector(VaultConnection connection, Connector next) {
		super(connection, next);
	}

	public void setMetadataMode(int mode) {
		this.metadataMode = mode;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DataRow> execute(String operation, WorkflowContext context) throws SqlException {
		// The table name is lowered in the key, so names differing only in case share one entry;
		// no TableName gives the key "systablecolumns:".
		String key = PlatformInfo.equalsIgnoreCase(operation, "SYSTABLES") && metadataMode >= 1 ? "systables"
				: PlatformInfo.equalsIgnoreCase(operation, "SYSTABLECOLUMNS") && metadataMode >= 2 ? "systablecolumns:" + PlatformInfo.coalesce(context.getString("TableName"), "").toLowerCase() : null;
		if (key == null) {
			// Other operations, and these in lower modes, always go to the next connector
			// uncached.
			return next.execute(operation, context);
		}
		MetadataCache cache = ((ServiceContext) connection).getCache();
		List<DataRow> rows = (List<DataRow>) cache.get(key);
		if (rows == null) {
			// Every later caller gets this same cached list.
			rows = new ArrayList<>(next.execute(operation, context));
			cache.put(key, rows);
		}
		return rows;
	}
}
