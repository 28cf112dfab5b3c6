package ElteTo;

/**
 * DELETE of Vault records, sent as the bulk request BulkRequestFactory makes of the statement.
 */
public class DeleteOperation extends UpdateHandler {

	@Override
	public String getName() {
		// The name reported for the operation, the same as the SQL keyword.
		return "DELETE";
	}
}
