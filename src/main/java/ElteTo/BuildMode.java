package ElteTo;

/**
 * Which connector chain ConnectorRegistry builds: FULL evaluates queries on the driver too; BASIC
 * only sends operations to the Vault.
 */
public enum BuildMode {
	FULL,
	/**
	 * Operations only go to the Vault; the driver evaluates no queries.
	 */
	BASIC
}
