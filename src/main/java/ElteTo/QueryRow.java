package ElteTo;

/**
 * A row that a query of the Vault returns. Its members come with the code that uses them.
 */
public interface QueryRow {
}
