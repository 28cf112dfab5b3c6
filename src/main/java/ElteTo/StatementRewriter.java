package ElteTo;

import java.util.List;

/**
 * Runs the normalization rules over a statement in place: names bound to the metadata first, then
 * aliases replaced, joins and IN rewritten, MIN and MAX turned into sorts, DISTINCT dropped, ORDER
 * BY checked and Tableau's filters taken out; the NormalizationOptions setting may leave rules out.
 * Errors go to the list.
 */
final class StatementRewriter {

	private final VaultConnection connection;
	private final MetadataClient metadata;
	private final List<Exception> errors;

	/** The rules read nothing of the query context; without a holder they get no metadata. */
	StatementRewriter(QueryContext queryContext, VaultConnection connection, ConnectionHolder holder, List<Exception> errors) {
		this.connection = connection;
		// The holder serves as the rules' metadata client.
		this.metadata = holder;
		this.errors = errors;
	}

	void rewrite(SqlStatement statement) {
		// The rules run in this list order, ObjectNameResolver first, so later rules see names
		// already bound to the metadata.
		CriteriaVisitor[] rules = {new ObjectNameResolver(metadata, errors),
				new ReplaceAliasRule(metadata, errors, RuleType.ReplaceAliasInGroupBy),
				new ReplaceAliasRule(metadata, errors, RuleType.ReplaceAliasInOrderBy),
				new ReplaceAliasRule(metadata, errors, RuleType.ReplaceAliasInHaving), new ReplaceAliasInProjectionRule(metadata, errors),
				new RightJoinNode(metadata, errors), new SemiJoinHandler(metadata, errors),
				new MinMaxFunctionRule(RuleType.TransformMinFunction, connection, metadata, errors),
				new MinMaxFunctionRule(RuleType.TransformMaxFunction, connection, metadata, errors),
				new DistinctColumnRemover(metadata, errors), new OrderByChecker(metadata, errors), new TableauQueryVisitor(metadata, errors)};
		// One context goes to every rule in turn.
		VisitContext context = new VisitContext(statement);
		// Only a connection that is a SettingsStore can narrow the rules; otherwise options is
		// null.
		Object options = connection instanceof SettingsStore ? ((SettingsStore) connection).getSetting(DriverSetting.NormalizationOptions) : null;
		for (CriteriaVisitor rule : rules) {
			// Without a NormalizationSettings value every rule runs; with one, a rule runs only if
			// its type is enabled.
			if (!(options instanceof NormalizationSettings) || ((NormalizationSettings) options).isEnabled(rule.ruleType)) {
				rule.run(statement, context);
			}
		}
	}
}
