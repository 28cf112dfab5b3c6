package ElteTo;

/**
 * The kind of a statement.
 */
public enum StatementType {
	/**
	 * The order fixes each kind's ordinal.
	 */
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	UPSERT,
	GETDELETED,
	DROP_CONSTRAINT,
	RENAME_COLUMN
}
