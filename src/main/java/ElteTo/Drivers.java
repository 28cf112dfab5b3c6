package ElteTo;

/**
 * The drivers this program holds, by kind.
 */
final class Drivers {

	private Drivers() {
	}

	/** The connection properties of the driver of the kind: jdbc, the Vault driver; null for others. */
	static ResultIterator find(String kind) {
		// The kind is compared ignoring case. Each call gives a new iterator.
		return "jdbc".equalsIgnoreCase(kind) ? new ResultIterator(VaultConnectionProperties.INSTANCE.getConnectionProperties(), 19) : null;
	}
}
