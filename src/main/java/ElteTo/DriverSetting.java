package ElteTo;

/**
 * The driver's settings, as a settings store keeps them.
 */
public enum DriverSetting {
	/** The name of the setting read as QueryPassthrough. */
	QueryPassthroughAlternativeName,
	/**
	 * The settings are kept in an EnumMap keyed by these constants. Renaming or removing a
	 * constant changes which value a setting reads.
	 */
	CultureName,
	FlexibleSchema,
	CaseSensitive,
	UseInternalName,
	SourceResolvesAliases,
	/** The class that opens binary reference columns as streams. */
	BinaryDataOperation,
	/** Date patterns tried first when reading dates (java.time patterns, comma-separated). */
	PreferredDateFormats,
	/** Which normalization rules run (NormalizationSettings). */
	NormalizationOptions,
	/** Whether SELECT * gives each column of the table. */
	ExpandAsteriskColumn,
	/** The class that evaluates on the driver what the Vault does not. */
	QueryEvaluation,
	/** Which clauses the Vault may be given (SqlCapabilities). */
	SQLCapabilityCriteria,
	/** Inputs of tables that are no columns, as Table=Column. */
	PseudoColumns,
	/** Whether a LIMIT of no rows reads page by page on the driver. */
	ClientPagingMode,
	/** The sign-in schemes that use OAuth ("*" for all that can). */
	UseOAuth,
	/** The kinds of table whose list reads their full metadata. */
	QueryFullMetadata,
	/** Columns added to the column catalogue, as Column=property of the column row. */
	CustomizedSysTableColumns,
	/** Whether batches of statements are sent as bulk requests. */
	AllowAdvancedBatch,
	/** The column flags an INSERT may not write, as IsFlag without Is. */
	ValidateInsertColumns,
	/** The column flags an UPDATE may not write. */
	ValidateUpdateColumns,
	/** Whether a procedure's result has its declared columns only. */
	EnforceStoredProcedureOutputSchema,
	/** The class that answers what the driver supports. */
	CustomizedCapabilities,
	/** The most pages a query keeps read ahead. */
	PageBufferMaxPages,
	/** How results are paged (FetchFlags). */
	PagingMode
}
