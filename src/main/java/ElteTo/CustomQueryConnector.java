package ElteTo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs SQL (the QUERY operation, its text the context's sql attribute): parses it, normalizes it
 * (SqlNormalizer, when the NormalizationOptions setting is set; its fatal error is the statement's)
 * and sends each
 * kind of statement to its operation. A SELECT of a table goes to SELECT, its * made the table's
 * columns with ExpandAsteriskColumn (joined sources and derived tables are each read so and joined
 * here; a query with no table is
 * evaluated here; with QueryPassthrough the text goes to the Vault as it is); GETDELETED FROM a
 * table gives its deleted records (the WHERE evaluated here); INSERT, UPDATE,
 * DELETE and UPSERT go to the table's own operation when it has one (TableCUDSYSDATA), else to
 * INSERT, UPDATE or DELETE, an INSERT into a temporary table (its name starting with #) being kept
 * on the connection; EXEC and CALL run the operation of that name, else the stored procedure of
 * that name (EXECUTEOPERATION) with name = value parameters as inputs. The context then holds the
 * result's cursor and the count of rows written (updatecount, -1 for a query).
 */
public class CustomQueryConnector extends BaseConnector {

	public CustomQueryConnector(VaultConnection connection, Connector next) {
		super(connection, next);
	}

	@Override
	public List<DataRow> execute(String operation, WorkflowContext context) throws SqlException {
		if (!PlatformInfo.equalsIgnoreCase(operation, "QUERY")) {
			return next.execute(operation, context);
		}
		VaultServiceContext session = (VaultServiceContext) connection;
		String sql = (String) context.getAttribute("sql");
		// Set first, so queries and failed writes leave -1; only a write that succeeds replaces
		// it.
		context.setAttribute("updatecount", -1);
		// With passthrough the text is never parsed, so the query carries no statement.
		if (session.getBoolean("QueryPassthrough", false)) {
			return passthrough(session, new ParsedQuery(sql, null), context);
		}
		SqlStatement statement = SqlParser.parse(sql, new ParseContext(session.getSchema()));
		if (SqlNormalizer.enabled || session.getSetting(DriverSetting.NormalizationOptions) != null) {
			SqlNormalizer normalizer = new SqlNormalizer();
			statement = normalizer.normalize(null, statement, session);
			// Only the fatal code stops the statement; any other normalizer error is ignored and
			// the normalized statement runs.
			if (normalizer.getError() != null && PlatformInfo.equalsText("Fatal error on normalization", Exceptions.getCode((SqlException) normalizer.getError()))) {
				throw (SqlException) normalizer.getError();
			}
		}
		ParsedQuery query = new ParsedQuery(sql, statement);
		// Set before the statement is dispatched, because the operations below read the query from
		// the context.
		context.setAttribute("query", query);
		// Must come before the SelectStatement test: a GETDELETED statement is a SelectStatement
		// too (deleted() casts it so) and would otherwise run as a SELECT.
		if (statement.getType() == StatementType.GETDELETED) {
			return deleted(session, query, context);
		}
		if (statement instanceof SelectStatement) {
			return select(session, query, context);
		}
		if (statement instanceof ProcedureStatement) {
			return exec(session, (ProcedureStatement) statement, context);
		}
		// Only an INSERT is kept locally; other statements on a # table go on to the Vault.
		if (PlatformInfo.startsWith(statement.getTableName(), "#", true) && statement instanceof InsertStatement) {
			return insertTemporary(session, (InsertStatement) statement, context);
		}
		// For example, table Account has its own operation when AccountCUDSYSDATA has a handler.
		String own = statement.getTableName() + "CUDSYSDATA";
		String write = handlerOf(own) != null ? own : statement instanceof InsertStatement ? "INSERT" : statement.getType().name();
		// Checked before anything is sent, so a refused column writes no row.
		checkWritable(session, statement);
		List<DataRow> rows = next.execute(write, context);
		int count = 0;
		List<String> errors = new ArrayList<>();
		for (DataRow row : rows) {
			// A row fails when it has an Error or a Status of FAILURE; its error text, else the
			// whole row, is reported.
			if (!PlatformInfo.isEmpty(row.get("Error")) || PlatformInfo.equalsIgnoreCase(row.get("Status"), "FAILURE")) {
				errors.add(PlatformInfo.coalesce(row.get("Error"), row.toString()));
			} else {
				// A row with no @affectedrows counts as 1.
				count += PlatformInfo.toInt(row.get("@affectedrows"), 1);
			}
		}
		if (!errors.isEmpty()) {
			// All rows are counted before throwing. For example, 5 rows with 2 failed and 3
			// counting 1 each give "3 of 5 rows were written"; the first number is affected rows,
			// so it can exceed the second.
			throw Exceptions.create(262146, ErrorCategory.HTTP, "{0} of {1} rows were written; the Vault refused the others: {2}", count, rows.size(), String.join("; ", errors));
		}
		// Reached only when no row failed.
		context.setAttribute("updatecount", count);
		context.setAttribute("cursor", CursorFactory.INSTANCE.createEmpty());
		return rows;
	}

	private List<DataRow> select(VaultServiceContext session, ParsedQuery query, WorkflowContext context) throws SqlException {
		SelectStatement select = (SelectStatement) query.getStatement();
		// && binds tighter than ||: more than one table, or a FROM that is a derived table.
		if (select.getTableList().size() > 1 || select.getFrom() != null && select.getFrom().getQuery() != null) {
			return joined(session, select, context);
		}
		// No table, as in SELECT 1: evaluated on one empty row, which the WHERE may remove.
		if (query.getTableName() == null) {
			QueryEvaluator evaluator = AggregationConnector.newEvaluator(select, new ResultSetMetadata(new ColumnInfo[0]));
			evaluator.setService(session);
			List<DataRow> rows = evaluator.evaluate(List.of(new DataRow()), select.getWhere() == null ? List.of() : List.of(select.getWhere()), false, false);
			context.setAttribute("cursor", CursorFactory.INSTANCE.create(new ResultSetMetadata(evaluator.getColumns()), rows, null));
			return rows;
		}
		if (session.getBoolean(DriverSetting.ExpandAsteriskColumn, false)) {
			RowList<ObjectRecord> items = new RowList<>();
			for (ObjectRecord item : select.getSelectList()) {
				// Only an unqualified-name item spelled * is expanded; other items keep their
				// place around the loaded columns.
				if (item instanceof ObjectIdField && "*".equals(item.getName())) {
					try {
						for (ObjectRecord column : new SelectableItemLoader().loadItems(null, session, select)) {
							items.add(new ObjectIdField((String) null, column.getName()));
						}
					} catch (SqlException e) {
						throw e;
					} catch (Exception e) {
						throw Exceptions.wrap(e);
					}
				} else {
					items.add(item);
				}
			}
			select.setSelectList(items);
		}
		List<DataRow> rows = new ArrayList<>(next.execute("SELECT", context));
		// Columns the SELECT operation left on the context take precedence over the table's
		// metadata.
		ColumnInfo[] computed = (ColumnInfo[]) context.getAttribute("columns");
		try {
			context.setAttribute("cursor", computed != null ? CursorFactory.INSTANCE.create(new ResultSetMetadata(computed), rows, null)
					: new CursorFactory(session, context).createForQuery(query, MetadataProvider.getMetadata(session, query.getTableName()), rows, null));
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		return rows;
	}

	/**
	 * A SELECT of joined sources or of a derived table: each table read through SELECT as a one-table
	 * query is, with the WHERE conditions that name it alone unless a LEFT join may add NULLs for it,
	 * a derived table's query run first; their rows joined on the ON conditions, then evaluated as the
	 * rows of one table.
	 */
	private List<DataRow> joined(VaultServiceContext session, SelectStatement select, WorkflowContext context) throws SqlException {
		// Keyed by reference, so a table read twice (a self-join) keeps two entries even if the
		// references are equal.
		Map<TableReference, List<DataRow>> read = new IdentityHashMap<>();
		List<ColumnInfo> columns = new ArrayList<>();
		for (TableReference t : select.getTableList()) {
			// Columns are appended in table-list order; the evaluator's metadata follows that
			// order.
			read.put(t, source(session, select, t, columns));
		}
		QueryEvaluator evaluator = AggregationConnector.newEvaluator(select, new ResultSetMetadata(columns.toArray(new ColumnInfo[0])));
		evaluator.setService(session);
		List<DataRow> rows = null;
		for (TableReference t : select.getSources()) {
			// Top-level sources are cross-joined in order; each one's own joins are applied inside
			// chain().
			rows = rows == null ? chain(t, read, evaluator) : evaluator.join(rows, chain(t, read, evaluator), new JoinClause(JoinType.CROSS, t, null));
		}
		// The whole WHERE runs again after the join, including conditions already sent to a single
		// table.
		rows = evaluator.evaluate(rows, select.getWhere() == null ? List.of() : List.of(select.getWhere()), false, false);
		context.setAttribute("cursor", CursorFactory.INSTANCE.create(new ResultSetMetadata(evaluator.getColumns()), rows, null));
		return rows;
	}

	/** The rows of the source (of the sources in its parentheses) joined with those of each join after it. */
	private static List<DataRow> chain(TableReference t, Map<TableReference, List<DataRow>> read, QueryEvaluator evaluator) throws SqlException {
		List<DataRow> rows = t.getNested() != null ? chain(t.getNested(), read, evaluator) : read.get(t);
		// A chain goes on through each join's target, as in A JOIN B JOIN C.
		for (JoinClause join = t.getJoin(); join != null; join = join.getTarget().getJoin()) {
			TableReference target = join.getTarget();
			rows = evaluator.join(rows, target.getNested() != null ? chain(target.getNested(), read, evaluator) : read.get(target), join);
		}
		return rows;
	}

	/** The rows of a table or derived table of the FROM, each value under qualifier.column and under its column; its columns added as qualifier.column. */
	private List<DataRow> source(VaultServiceContext session, SelectStatement select, TableReference t, List<ColumnInfo> columns) throws SqlException {
		String qualifier = PlatformInfo.coalesce(t.getAlias(), t.getName());
		SqlStatement statement = t.getQuery() != null ? t.getQuery().getStatement() : null;
		if (statement == null) {
			// For example, FROM A a LEFT JOIN B b ... WHERE a.x = 1 AND b.y IS NULL sends a.x = 1
			// to A only. Filtering B first would turn its excluded rows into NULLs that b.y IS
			// NULL then accepts.
			StringBuilder sql = new StringBuilder("SELECT * FROM " + t.sourceText());
			for (Condition c : nullExtended(select.getSources(), t) ? List.<Condition>of() : LogicalCondition.conjuncts(select.getWhere())) {
				if (namesAlone(c, qualifier)) {
					// The first condition taken opens the WHERE; each later one is joined with
					// AND.
					sql.append(sql.indexOf(" WHERE ") < 0 ? " WHERE " : " AND ").append(c);
				}
			}
			statement = SqlParser.parse(sql.toString(), new ParseContext(session.getSchema()));
		}
		// A derived table runs its own query as written, with nothing pushed into it.
		ParsedQuery query = new ParsedQuery(statement.toString(), statement);
		WorkflowContext read = session.newContext(new DataRow());
		read.setAttribute("query", query);
		// A fresh context, so the inner read's cursor and attributes do not replace the outer
		// statement's.
		select(session, query, read);
		List<DataRow> rows = new ArrayList<>();
		try {
			StreamCursor cursor = (StreamCursor) read.getAttribute("cursor");
			ColumnInfo[] own = cursor.getColumns();
			String[] names = new String[own.length];
			for (int i = 0; i < own.length; i++) {
				// The column's label when it has one, else its name.
				names[i] = PlatformInfo.coalesce(own[i].getName(), own[i].getColumnName());
				String key = qualifier + "." + names[i];
				columns.add(new ItemRecord(columns.size(), qualifier, key, null, key, null, key, own[i].getPrecision(), own[i].getScale(), own[i].getSize(), 0, 0,
						false, false, false, false, false, false, false, DataTypeUtil.typeName(own[i].getDataType()), null, (List<String>) null));
			}
			while (cursor.next()) {
				DataRow row = new DataRow();
				for (int i = 0; i < own.length; i++) {
					Object value = cursor.getValue(i, own[i].getDataType());
					// Stored under both keys, so both a.col and col resolve after the join.
					row.add(qualifier + "." + names[i], value);
					row.add(names[i], value);
				}
				rows.add(row);
			}
			cursor.close();
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		return rows;
	}

	/** Whether the source is in the target of a LEFT join (or of a join after it), whose rows may be NULL-extended. */
	private static boolean nullExtended(List<TableReference> sources, TableReference t) {
		for (TableReference s : sources) {
			// Walks each source and every target along its join chain.
			for (; s != null; s = s.getJoin() == null ? null : s.getJoin().getTarget()) {
				List<TableReference> under = new ArrayList<>();
				if (s.getJoin() != null && s.getJoin().getJoinType() == JoinType.LEFT) {
					s.getJoin().getTarget().collect(under);
				}
				// A source under a LEFT join anywhere in a nested group counts too.
				if (under.contains(t) || s.getNested() != null && nullExtended(List.of(s.getNested()), t)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether every column the condition names (one at least, none in a subquery) is of the source of the qualifier. */
	private static boolean namesAlone(Condition condition, String qualifier) throws SqlException {
		List<String> named = new ArrayList<>();
		// The condition is wrapped in a statement so the walker can visit it.
		SelectStatement probe = new SelectStatement(null);
		probe.where = condition;
		try {
			new StatementWalker() {
				@Override
				protected Expression visitExpression(Expression e) {
					if (e instanceof ObjectIdField) {
						// An unqualified column gives null, which never equals the qualifier, so
						// such a condition is never pushed.
						named.add(PlatformInfo.coalesce(((ObjectIdField) e).getTableAlias(), ((ObjectIdField) e).getTableName()));
					}
					return e;
				}
			}.visitStatement(probe);
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		// A condition naming no column, such as 1 = 1, is not pushed either.
		return !named.isEmpty() && named.stream().allMatch(qualifier::equalsIgnoreCase);
	}

	/** GETDELETED FROM table [WHERE]: the table's deleted records of every page, those the WHERE holds for. */
	private List<DataRow> deleted(VaultServiceContext session, ParsedQuery query, WorkflowContext context) throws SqlException {
		List<DataRow> rows = new ArrayList<>();
		WorkflowContext page = context;
		while (true) {
			// Pages are read until one ends without a rows@next token on its last row; an empty
			// page ends it too.
			List<DataRow> got = new ArrayList<>(next.execute("GETDELETED", page));
			rows.addAll(got);
			String token = got.isEmpty() ? null : got.get(got.size() - 1).get("rows@next");
			if (PlatformInfo.isEmpty(token)) {
				break;
			}
			page = AggregationConnector.nextPage(session, query, token);
		}
		SelectStatement select = (SelectStatement) query.getStatement();
		rows = AggregationConnector.newEvaluator(select, new ResultSetMetadata(new ColumnInfo[0]))
				.evaluate(rows, select.getWhere() == null ? List.of() : List.of(select.getWhere()), true, true);
		// The result has no column metadata.
		context.setAttribute("cursor", new ListCursor(null, null, rows));
		return rows;
	}

	/** A passthrough query: all its pages; the describe rows (@isschema) give the result's columns. */
	private List<DataRow> passthrough(VaultServiceContext session, ParsedQuery query, WorkflowContext context) throws SqlException {
		context.setAttribute("query", query);
		List<DataRow> rows = new ArrayList<>();
		List<ColumnInfo> columns = new ArrayList<>();
		WorkflowContext page = context;
		while (true) {
			String token = null;
			for (DataRow row : new ArrayList<>(next.execute("SELECT", page))) {
				// Describe rows define columns and are not returned as data.
				if (row.get("@isschema") != null) {
					columns.add(new ItemRecord(columns.size(), null, row.get("ColumnName"), null, row.get("ColumnName"), null, row.get("ColumnName"), 0, 0,
							PlatformInfo.toInt(row.get("ColumnSize"), 0), 0, 0, false, false, false, false, false, false, false, row.get("DataTypeName"), null, (List<String>) null));
				} else {
					rows.add(row);
					// The token comes from the page's last data row; a page of only describe rows
					// ends the loop.
					token = row.get("rows@next");
				}
			}
			if (PlatformInfo.isEmpty(token)) {
				break;
			}
			page = AggregationConnector.nextPage(session, query, token);
		}
		context.setAttribute("cursor", CursorFactory.INSTANCE.create(new ResultSetMetadata(columns.toArray(new ColumnInfo[0])), rows, null));
		return rows;
	}

	/** EXEC name [param = value, ...]: the operation of that name, else the stored procedure. */
	private List<DataRow> exec(VaultServiceContext session, ProcedureStatement call, WorkflowContext context) throws SqlException {
		String name = call.getTableName();
		DataRow inputs = new DataRow();
		for (ObjectRecord p : call.getParameters()) {
			// Each parameter must be a comparison with a column name on the left, as in @Id = 5.
			if (!(p instanceof ComparisonCondition) || !(((ComparisonCondition) p).getLeft() instanceof ObjectIdField)) {
				throw Exceptions.create(393220, ErrorCategory.SQL, "The parameters of {0} are given as name = value.", name);
			}
			Expression value = ((ComparisonCondition) p).getRight();
			// A leading @ is stripped: @Id = 5 sets input Id to "5". A non-literal or null value
			// is sent as its SQL text.
			inputs.set(((ObjectIdField) ((ComparisonCondition) p).getLeft()).getName().replaceFirst("^@", ""),
					value.isLiteral() && value.getValue() != null ? value.getValue().getString(null) : value.toString());
		}
		String operation = name;
		// A name with no handler, or QUERY itself, is run as a stored procedure, so QUERY never
		// runs as an operation here.
		if (handlerOf(name) == null || PlatformInfo.equalsIgnoreCase(name, "QUERY")) {
			operation = "EXECUTEOPERATION";
			inputs.set("operationName", name);
		}
		QueryRequest request = new QueryRequest((ParsedQuery) context.getAttribute("query"), 0);
		request.getParameters().put("SpName", QueryNode.builder(null, null, name).build());
		ProcedurePages pages = new ProcedurePages(next, session, context, request, operation, inputs);
		List<DataRow> rows = new ArrayList<>();
		ResultSetMetadata columns = null;
		try {
			do {
				rows.addAll(pages.readRows());
				// Columns come from the first page that gives any; later pages add only rows.
				columns = columns == null || columns.isEmpty() ? pages.getResult() : columns;
			} while (pages.hasNext());
			pages.close();
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		}
		// Without columns, the cursor is built from the rows alone.
		context.setAttribute("cursor", columns == null || columns.isEmpty() ? new ListCursor(null, null, rows) : CursorFactory.INSTANCE.create(columns, rows, null));
		return rows;
	}

	/**
	 * The pages of a stored procedure: each run of the procedure reads from the offset the run
	 * before it set on its PageProvider, until a run sets none.
	 */
	private static final class ProcedurePages extends PagedResultSet {

		private final String operation;
		private final DataRow inputs;
		private String offset;
		private String nextOffset;

		ProcedurePages(Connector next, VaultServiceContext session, WorkflowContext context, QueryRequest request, String operation, DataRow inputs)
				throws SqlException {
			super(next, session, context, null, null, request, inputs, FetchFlags.NONE);
			this.operation = operation;
			this.inputs = inputs;
		}

		@Override
		protected List<DataRow> fetchRows() throws Exception {
			// Cleared before the run, so another page follows only if this run calls setOffset.
			offset = nextOffset;
			nextOffset = null;
			WorkflowContext run = ((VaultServiceContext) serviceContext).newContext(inputs);
			run.setAttribute("query", request.getQuery());
			// The operation finds this object here and reports the next offset through setOffset.
			run.setAttribute("PageProvider", this);
			// File streams given to the statement are passed on to each run.
			for (String stream : new String[] {"stream:FileStream", "stream:content"}) {
				if (workflowContext.getAttribute(stream) != null) {
					run.getParameters().set(stream, workflowContext.getAttribute(stream));
				}
			}
			RowCollector collector = new RowCollector(serviceContext, c -> context.execute(operation, run));
			collector.run();
			List<DataRow> rows = collectRows(collector);
			fetchSize += rows.size();
			serviceContext.getPageRegistry().reserve(rows.size());
			return rows;
		}

		@Override
		public boolean hasNext() {
			if (nextOffset == null) {
				return false;
			}
			// Dropping the held rows makes the next read fetch the following page.
			resultRows = null;
			return true;
		}

		@Override
		public String nextToken() {
			return nextOffset;
		}

		@Override
		public String getOffset() {
			return offset;
		}

		@Override
		public void setOffset(String offset) {
			nextOffset = offset;
		}

		@Override
		public void setQueryText(String queryText) {
			request.getParameters().put("QueryText", queryText);
		}
	}

	/** Keeps the rows of an INSERT into a temporary table on the connection, after those it has. */
	@SuppressWarnings("unchecked")
	private List<DataRow> insertTemporary(VaultServiceContext session, InsertStatement insert, WorkflowContext context) throws SqlException {
		// Lower-cased, so #Temp and #temp are one table for the life of the connection.
		String key = "#temp:" + insert.getTableName().toLowerCase();
		List<DataRow> rows = (List<DataRow>) session.getCache().computeIfAbsent(key, k -> new ArrayList<DataRow>());
		for (RowList<ObjectRecord> values : insert.getValueRows()) {
			DataRow row = new DataRow();
			// Pairs columns and values up to the shorter list; anything extra is ignored.
			for (int i = 0; i < insert.getColumns().size() && i < values.size(); i++) {
				Expression v = values.get(i);
				row.set(insert.getColumns().get(i).getName(), v.isLiteral() && v.getValue() != null ? v.getValue().getString(null) : v.toString());
			}
			rows.add(row);
		}
		// The count is of value rows inserted; the return value is every row the table holds.
		context.setAttribute("updatecount", insert.getValueRows().size());
		context.setAttribute("cursor", CursorFactory.INSTANCE.createEmpty());
		return rows;
	}

	/** An INSERT or UPDATE may not write a column with a flag the ValidateInsertColumns or ValidateUpdateColumns setting names (ReadOnly: IsReadOnly). */
	private void checkWritable(VaultServiceContext session, SqlStatement statement) throws SqlException {
		DriverSetting setting = statement instanceof InsertStatement ? DriverSetting.ValidateInsertColumns
				: statement instanceof UpdateStatement ? DriverSetting.ValidateUpdateColumns : null;
		// Only INSERT and UPDATE with columns are checked, and not when the table has its own
		// write operation.
		if (setting == null || statement.getRows().isEmpty() || handlerOf(statement.getTableName() + "CUDSYSDATA") != null) {
			return;
		}
		ResultSetMetadata table = MetadataProvider.getMetadata(session, statement.getTableName());
		for (ObjectRecord column : statement.getRows()) {
			ColumnInfo info = table.getColumn(column.getName());
			for (String flag : ConnectorRegistry.settings.getList(setting)) {
				// A column missing from the metadata passes. For example, flag ReadOnly is read
				// from property IsReadOnly.
				if (info != null && PlatformInfo.toBoolean(info.getProperty("Is" + flag), false)) {
					throw Exceptions.create(393220, ErrorCategory.SQL, "The column {0} of {1} is {2} and cannot be written.", column.getName(), statement.getTableName(), flag);
				}
			}
		}
	}
}
