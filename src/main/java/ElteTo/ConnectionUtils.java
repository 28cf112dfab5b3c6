package ElteTo;

/**
 * What the settings of a connection say about how it runs statements.
 */
public final class ConnectionUtils {

	private ConnectionUtils() {
	}

	/** Whether the connection runs its statements as batches (its BatchMode property). */
	public static boolean isBatchMode(VaultConnection connection) {
		// Only a ServiceContext carries properties. Any other connection, or null, is never in
		// batch mode.
		return connection instanceof ServiceContext && PlatformInfo.toBoolean(((ServiceContext) connection).getProperty("BatchMode"), false);
	}
}
