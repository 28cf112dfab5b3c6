package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands the parts of a SELECT on one table to a builder for its source: prepare offers (as far as
 * the capabilities allow) the WHERE
 * condition, each ORDER BY item on a column, and the LIMIT and OFFSET (only when all that comes
 * before them was taken, and the query neither groups nor removes duplicates); what a builder
 * takes, the Vault does. resolve then gives the URL of the table's endpoint with its filters.
 */
public abstract class BaseQueryBuilder {

	/**
	 * This matches {name} placeholders; group 1 is the name without its braces.
	 */
	private static final Pattern PARAMETER = Pattern.compile("\\{([^}]+)\\}");

	protected TableDefinition tableInfo;
	protected String objectName;
	/** The table's columns that the query reads, as written in its statement. */
	protected RowList<ObjectRecord> selectList = new RowList<>();
	protected ResultSetMetadata columnCatalog;
	/** The URL filters by lower-cased name. */
	protected Hashtable<String, FilterParam> filters = new Hashtable<>();
	protected String url;
	/** Values for URL path parameters that no filter gives. */
	protected DataRow urlOptions = new DataRow();
	private SelectStatement statement;
	private boolean limitApplied;
	private boolean offsetApplied;
	private boolean whereApplied;
	private SqlCapabilities capabilities = SqlCapabilities.DEFAULT;
	private boolean singleRecord;

	public abstract boolean applyWhere(Expression whereCond, ArrayList<FilterParam> grandchildLikeList, boolean serverSide) throws SqlException;

	public abstract boolean applyLimit(Expression limitCond) throws SqlException;

	public abstract boolean applyOffset(Expression offsetCond) throws SqlException;

	public abstract boolean applySort(OrderByItem sortItem) throws SqlException;

	public abstract boolean isColumnSupported(ObjectRecord selectItem) throws SqlException;

	public abstract String buildUrl() throws SqlException;

	/**
	 * The statement and the columns of its table; the select list becomes the table's columns the
	 * statement reads anywhere ('*' reads all), since what the Vault does not evaluate is
	 * evaluated on its rows.
	 */
	public void setQuery(SelectStatement statement, ResultSetMetadata columnCatalog) {
		this.statement = statement;
		this.columnCatalog = columnCatalog;
		List<String> names = new ArrayList<>();
		// The list is copied so that adding the other clauses leaves the statement untouched. A
		// null WHERE or HAVING adds nothing.
		List<Expression> read = new ArrayList<>(statement.getSelectList());
		read.addAll(statement.getGroupBy());
		read.add(statement.getWhere());
		read.add(statement.getHaving());
		// A null ORDER BY is treated as empty.
		for (OrderByItem item : statement.getOrderBy() == null ? new RowList<OrderByItem>() : statement.getOrderBy()) {
			read.add(item.getExpression());
		}
		for (Expression item : read) {
			collectColumns(item, names);
		}
		for (ColumnInfo column : columnCatalog.getColumns()) {
			// A "*" anywhere takes every column. Otherwise names match in any case, and names not
			// in the catalog are dropped. The order follows the catalog, not the statement.
			if (names.contains("*") || PlatformInfo.contains(names.toArray(new String[0]), column.getName(), true)) {
				selectList.add(new ObjectIdField((String) null, column.getName()));
			}
		}
	}

	/**
	 * Only column names are collected, from function arguments and composite children recursively.
	 * Literals and null add nothing.
	 */
	private static void collectColumns(Expression e, List<String> names) {
		if (e instanceof ObjectIdField) {
			names.add(((ObjectIdField) e).getName());
		} else if (e instanceof FunctionCall) {
			for (Object argument : ((FunctionCall) e).getArguments()) {
				collectColumns((Expression) argument, names);
			}
		} else if (e instanceof CompositeExpression) {
			for (Expression child : ((CompositeExpression) e).getChildren()) {
				collectColumns(child, names);
			}
		}
	}

	public void setSchema(TableDefinition table) {
		this.tableInfo = table;
		this.objectName = table.getName();
	}

	/** Which clauses may be offered (SQLCapabilityCriteria). */
	public void setCapabilities(SqlCapabilities capabilities) {
		this.capabilities = capabilities;
	}

	public void prepare() throws SqlException {
		// With no WHERE this starts true. applyWhere is called only when the capabilities allow
		// WHERE.
		boolean taken = statement.getWhere() == null || capabilities.where && applyWhere(statement.getWhere(), new ArrayList<>(), true);
		// This is recorded before ORDER BY is folded in, so it reflects the WHERE alone.
		whereApplied = taken;
		for (OrderByItem item : statement.getOrderBy() == null ? new RowList<OrderByItem>() : statement.getOrderBy()) {
			// &= still offers each item even after an earlier one failed. An item not on a catalog
			// column is never offered and makes taken false.
			taken &= capabilities.orderBy && columnCatalog.getColumn(item.getColumnName()) != null && applySort(item);
		}
		taken &= capabilities.limit;
		// DISTINCT, GROUP BY and HAVING change which rows count, so a limit pushed before them
		// would pick the wrong rows.
		taken &= !statement.isDistinct() && (statement.getGroupBy() == null || statement.getGroupBy().isEmpty()) && statement.getHaving() == null;
		if (taken && statement.getLimit() != null) {
			// A LIMIT the builder refuses keeps the OFFSET from being offered.
			limitApplied = applyLimit(statement.getLimit());
			taken = limitApplied;
		}
		// With no LIMIT, the OFFSET is still offered when all before it was taken.
		if (taken && statement.getOffset() != null) {
			offsetApplied = applyOffset(statement.getOffset());
		}
	}

	/** Whether the Vault takes all of the WHERE condition. */
	public boolean isWhereApplied() {
		return whereApplied;
	}

	public boolean isLimitApplied() {
		return limitApplied;
	}

	public boolean isOffsetApplied() {
		return offsetApplied;
	}

	public boolean isServerSideFiltering() {
		return true;
	}

	/** Whether the table is read with a query rather than through its endpoint. */
	public boolean usesQuery() {
		// This needs both the property and server-side filtering; a missing property counts as
		// false.
		return PlatformInfo.toBoolean(tableInfo.getProperty("other:queryable"), false) && isServerSideFiltering();
	}

	/** Whether the URL of the request is the table's endpoint for one record (the filters give all its parameters). */
	public boolean isSingleRecord() throws SqlException {
		// The flag is set while the URL is built, so it has to be built first.
		resolve();
		return singleRecord;
	}

	/** Makes the URL of the request, once. */
	public void resolve() throws SqlException {
		// The URL is built once; later filter changes do not rebuild it.
		if (url == null) {
			url = buildUrl();
		}
	}

	public String getPath() {
		return url;
	}

	private boolean hasParameters(String endpoint, boolean requireAll) {
		Matcher m = PARAMETER.matcher(endpoint);
		while (m.find()) {
			FilterParam f = filters.get(m.group(1).toLowerCase());
			// An equality filter, looked up lower-cased, or a URL option under the name as written
			// gives the parameter.
			boolean given = f != null && f.getOperator() == FilterOperator.EQUAL || urlOptions.get(m.group(1)) != null;
			// With requireAll false every endpoint passes.
			if (!given && requireAll) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The endpoint to read: the most specific (the last) whose {name}s the equality filters or
	 * the URL options all give. With substitute their values (URL-encoded with encode) take the
	 * place of the {name}s, the filters used leaving the filters with removeUsed. With strictPaths
	 * none that fits is an error, else the first is taken.
	 */
	protected String resolveEndpoint(Hashtable<String, FilterParam> filters, String[] endpoints, boolean substitute, boolean removeUsed,
			boolean encode, boolean strictPaths, DataRow urlOptions) throws SqlException {
		// Endpoints are searched from the last, so the most specific fit wins.
		for (int i = endpoints.length - 1; i >= 0; i--) {
			if (!hasParameters(endpoints[i], true)) {
				continue;
			}
			String endpoint = endpoints[i];
			Matcher m = PARAMETER.matcher(endpoints[i]);
			while (substitute && m.find()) {
				FilterParam f = filters.get(m.group(1).toLowerCase());
				// A filter's value takes precedence over a URL option.
				String value = f != null ? f.getValue() : urlOptions.get(m.group(1));
				// replace swaps every occurrence of the same {name}.
				endpoint = endpoint.replace(m.group(), encode ? PlatformInfo.urlEncode(value) : value);
				if (f != null && removeUsed) {
					filters.remove(m.group(1).toLowerCase());
				}
			}
			// Only the last of several endpoints counts as single-record. For endpoints ["t",
			// "t/{id}"] with id = 5 the result is "t/5" and the flag is true; a table with one
			// endpoint is never single-record.
			singleRecord = endpoints.length > 1 && i == endpoints.length - 1;
			return endpoint;
		}
		if (strictPaths) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "The filters give no endpoint of the table {0}.", objectName);
		}
		// The first endpoint is returned without substitution, and singleRecord keeps its earlier
		// value.
		return endpoints[0];
	}
}
