package ElteTo;

/**
 * Runs a query request against the Vault and tells how it went.
 */
public interface VaultResponse {

	/** Runs the request; this response then holds its status. */
	VaultResponse execute(QueryRequest request) throws Exception;

	/** Complete when the request got all the rows it asked for, Partial when some, None when none. */
	CompletionStatus getStatus();
}
