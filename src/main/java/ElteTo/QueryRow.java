package ElteTo;

/**
 * A row that a query of the Vault returns.
 */
public interface QueryRow {
}
