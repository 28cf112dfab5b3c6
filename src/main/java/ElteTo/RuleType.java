package ElteTo;

/**
 * What a normalization rule does.
 */
public enum RuleType {
	/**
	 * The order of the constants fixes their ordinal values. Reordering changes them for any code
	 * that uses ordinal.
	 */
	TransformMinFunction,
	TransformMaxFunction,
	ReplaceAliasInProjection,
	ReplaceAliasInGroupBy,
	ReplaceAliasInOrderBy,
	ReplaceAliasInHaving,
	RemoveDistinctIfColumnUnique,
	ResolveObjectNames,
	RightJoin,
	SemiAntiJoinIN,
	TableauOperator,
	StrExprOrderBy,
	/** Runs a SELECT of values and variables into the context's rows. */
	ReadValues
}
