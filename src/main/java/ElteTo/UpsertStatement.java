package ElteTo;

/**
 * UPSERT INTO table [(columns)] VALUES (row), ...: an INSERT that updates the records that
 * already exist.
 */
public class UpsertStatement extends InsertStatement {

	public UpsertStatement(ParseContext context) {
		// Parsed and built as an INSERT; only the statement type differs.
		super(StatementType.UPSERT, context);
	}
}
