package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes a SELECT on a Vault table: reads every page (PagedQueryCursor, each page after the
 * first by the token its last row gives, rows@next)
 * and does on the driver what the Vault did not (QueryEvaluator, the QueryEvaluation setting):
 * the conditions the query builder could not push down (getUnsupported; the whole WHERE when it
 * took none), ORDER BY, OFFSET and LIMIT, and a select list that computes.
 * The context's columns attribute then holds the columns of computed rows; it stays unset for
 * rows of the table.
 */
public class AggregationConnector extends BaseConnector {

	public AggregationConnector(VaultConnection connection, Connector next) {
		super(connection, next);
	}

	@Override
	public List<DataRow> execute(String operation, WorkflowContext context) throws SqlException {
		ParsedQuery query = (ParsedQuery) context.getAttribute("query");
		// Anything other than a parsed SELECT goes on down the chain unchanged.
		if (!PlatformInfo.equalsIgnoreCase(operation, "SELECT") || query == null || !(query.getStatement() instanceof SelectStatement)) {
			return next.execute(operation, context);
		}
		VaultServiceContext session = (VaultServiceContext) connection;
		List<DataRow> rows = new ArrayList<>();
		// Every page is read into memory before anything is evaluated here.
		PagedQueryCursor pages = new PagedQueryCursor(next, session, context, null, null, new QueryRequest(query, 0), null, 1);
		// The cursor is closed even when reading a page throws.
		try (AutoCloseable reading = pages::close) {
			while (pages.hasNext()) {
				rows.addAll(pages.getCurrentPage().getRows());
			}
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		// The cursor keeps a failure rather than throwing it. It is raised here so that rows from
		// a read that stopped early are never evaluated.
		if (pages.getError() != null) {
			throw pages.getError() instanceof SqlException ? (SqlException) pages.getError() : Exceptions.wrap(pages.getError());
		}
		BaseQueryBuilder builder = (BaseQueryBuilder) context.getAttribute("querybuilder");
		SelectStatement select = (SelectStatement) query.getStatement();
		ResultSetMetadata table = MetadataProvider.getMetadata(session, query.getTableName());
		QueryEvaluator evaluator = newEvaluator(select, table);
		evaluator.setService(session);
		// This is true only when there is a builder and it took every LIMIT and OFFSET the
		// statement has, so the rows already reflect them.
		boolean limited = builder != null && (select.getLimit() == null || builder.isLimitApplied()) && (select.getOffset() == null || builder.isOffsetApplied());
		// No conditions are left when there is no WHERE or the Vault took all of it. If the
		// builder lists untaken parts, those are left. Otherwise the whole WHERE is left,
		// including when there is no builder.
		List<? extends Expression> conditions = select.getWhere() == null || builder != null && builder.isWhereApplied() ? List.of()
				: builder instanceof VaultQueryBuilder && !((VaultQueryBuilder) builder).getUnsupported().isEmpty()
						? unsupported((VaultQueryBuilder) builder) : List.of(select.getWhere());
		List<DataRow> result = evaluator.evaluate(rows, conditions, false, limited);
		// This is set only for a select list that computes; table rows leave the attribute unset.
		if (evaluator.computes()) {
			context.setAttribute("columns", evaluator.getColumns());
		}
		// The context's rows are replaced by the evaluated ones, not appended to.
		context.getRows().clear();
		context.getRows().addAll(result);
		return result;
	}

	/** The conditions the Vault did not take. */
	private static List<Expression> unsupported(VaultQueryBuilder builder) {
		List<Expression> conditions = new ArrayList<>();
		for (Object condition : builder.getUnsupported()) {
			conditions.add((Expression) condition);
		}
		return conditions;
	}

	/** The context that reads the page of the token. */
	static WorkflowContext nextPage(VaultServiceContext session, ParsedQuery query, String token) {
		DataRow inputs = new DataRow();
		inputs.set("rows@next", token);
		WorkflowContext page = session.newContext(inputs);
		page.setAttribute("query", query);
		return page;
	}

	/** The evaluator the QueryEvaluation setting names, for the statement and its table's columns. */
	static QueryEvaluator newEvaluator(SelectStatement select, ResultSetMetadata table) throws SqlException {
		// The setting may hold a Class; any other value falls back to QueryEvaluator. The class
		// needs a public constructor taking (SelectStatement, ResultSetMetadata, String[]), or the
		// reflective error is wrapped.
		Object type = ConnectorRegistry.settings.getObject(DriverSetting.QueryEvaluation);
		try {
			return (QueryEvaluator) (type instanceof Class ? (Class<?>) type : QueryEvaluator.class)
					.getConstructor(SelectStatement.class, ResultSetMetadata.class, String[].class)
					.newInstance(select, table, ConnectorRegistry.settings.getList(DriverSetting.PseudoColumns));
		} catch (ReflectiveOperationException e) {
			throw Exceptions.wrap(e);
		}
	}
}
