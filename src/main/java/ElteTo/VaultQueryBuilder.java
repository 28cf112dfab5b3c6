/*
 * Translates a parsed SQL query into either a query text built through clauseBuilder, for
 * server-side filtering, or an endpoint URL with filter parameters. prepare picks the mode from
 * the table and the selected columns. The apply callbacks then push down what they can and record
 * in unsupportedRules what they hand back for the caller to evaluate. buildQuery or buildUrl
 * assembles the result from the state those calls left in clauseBuilder and filters.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class VaultQueryBuilder extends BaseQueryBuilder {

	/**
	 * Accumulates the columns, FROM, WHERE, ORDER BY, limit and offset that buildQuery turns into
	 * text.
	 */
	private QueryClauseBuilder clauseBuilder = new QueryClauseBuilder();
	/**
	 * Holds the WHERE text built by applyWhere. It is never cleared, so a second applyWhere call
	 * appends to the first one's text.
	 */
	private StringBuilder conditionBuffer = new StringBuilder();
	/**
	 * Expressions not pushed down. recordUnsupported skips duplicates, and OR handling may remove
	 * entries that its own sides added.
	 */
	private List<Object> unsupportedRules = new ArrayList<>();
	/**
	 * Set by applyLimit, -1 when the limit text does not parse as an int; stays 0 when applyLimit
	 * never runs or the table is not queryable.
	 */
	private int topLimit;

	/**
	 * Reflects only the key flag of the last field that reached that check in addFieldFilter.
	 */
	private boolean filterable = false;

	private boolean firstSort = true;

	/**
	 * True chooses query text and false chooses URL filters. prepare sets it, and it is cleared
	 * once a key equality is found on a document-like table.
	 */
	private boolean serverSideFiltering = true;

	private boolean strictPaths = false;

	private boolean legacyWorkflows = false;

	/**
	 * Set in prepare for workflow tables; it enables switch-column handling and the FROM prefix in
	 * buildQuery.
	 */
	private boolean switchedObject = false;

	/**
	 * Set by a switch-column condition's value; when false, buildQuery prefixes the workflow
	 * table's name with "in".
	 */
	private boolean includeVersions = true;

	/**
	 * Cleared by FetchAllNodes = 'false' on BinderNodes, so buildUrl leaves out depth=all.
	 */
	private boolean depthAllowed = true;

	/**
	 * Once true it stays true, so the key-equality scan stops repeating.
	 */
	private boolean keyEqualityFound = false;

	/**
	 * True when the lower-cased table name is in supportedObjectTypes.
	 */
	private boolean documentLike;

	/**
	 * The table name is lower-cased before the lookup, so entries added here must be lower case to
	 * match.
	 */
	public List<String> supportedObjectTypes = new ArrayList<>(
			Arrays.asList("documents", "binders", "documentversions", "binderversions"));

	@Override
	public void prepare() throws SqlException {
		String objType = tableInfo.getName();
		// A missing property counts as false because false is passed as the default.
		boolean objectQueryable = PlatformInfo.toBoolean(tableInfo.getProperty("other:queryable"), false);

		boolean columnsQueryable = areAllQueryable(this.selectList);
		documentLike = !PlatformInfo.isEmpty(objType) && supportedObjectTypes.contains(objType.toLowerCase());
		// A document-like table filters server-side even when a selected column is not queryable,
		// e.g. Binders with any select list.
		serverSideFiltering = (objectQueryable && columnsQueryable) || this.documentLike;
		legacyWorkflows = PlatformInfo.equalsText(tableInfo.getName(), "LegacyWorkflows");
		switchedObject = QueryUtils.isWorkflowTable(tableInfo.getName());
		// The flags are set first, so they are already in place when super.prepare runs.
		super.prepare();
	}

	public boolean isServerSideFiltering() {
		return serverSideFiltering;
	}

	@Override
	public boolean applyWhere(Expression whereCond, ArrayList<FilterParam> grandchildLikeList, boolean serverSide)
			throws SqlException {
		// The condition text is built in both modes, but only server-side mode copies it into
		// clauseBuilder; URL mode leaves its work in filters. The result is true only when the
		// whole condition was pushed down.
		if (appendCondition(whereCond, conditionBuffer)) {
			if (isServerSideFiltering()) {
				clauseBuilder.setWhere(conditionBuffer.toString());
			}
			return true;
		}
		return false;
	}

	private boolean appendCondition(Expression whereCond, StringBuilder targetBuffer) throws SqlException {

		// The first call scans the whole tree, so a key equality anywhere switches to URL filters
		// before any side is translated. Nested calls rescan only their own subtrees while nothing
		// has been found.
		if (this.documentLike && !keyEqualityFound) {
			keyEqualityFound = containsEqualityCheck(whereCond);
			if (keyEqualityFound) {
				serverSideFiltering = false;
			}
		}
		if (whereCond instanceof LogicalCondition) {
			// Legacy workflows accept no AND or OR at all.
			if (legacyWorkflows) {
				recordUnsupported(whereCond);
				return false;
			} else {
				LogicalCondition logicalCond = (LogicalCondition) whereCond;
				if (isServerSideFiltering()) {
					StringBuilder leftBuffer = new StringBuilder();
					StringBuilder rightBuffer = new StringBuilder();
					// Marks how many unsupported entries already exist, so the entries added by
					// this node's sides can be removed if the whole OR is handed back.
					int recorded = unsupportedRules.size();
					boolean leftSupported = appendCondition(logicalCond.getLeft(), leftBuffer);
					boolean rightSupported = appendCondition(logicalCond.getRight(), rightBuffer);

					// AND may keep only its supported side, since dropping a conjunct only widens
					// the result for the caller to refilter; OR must have both sides or the whole
					// OR is handed back, in place of the sides it recorded.
					boolean orSupported = logicalCond.getOperator() != LogicalOperator.Or
							|| (leftSupported && rightSupported);
					if (!orSupported) {
						unsupportedRules.subList(recorded, unsupportedRules.size()).clear();
						recordUnsupported(logicalCond);
						return false;
					} else {
						targetBuffer.append("(");
						// With both sides translated, e.g. "(a AND b)". For a AND b where only a
						// translates, the text becomes "(a)" and the method returns false, so the
						// caller still refilters with b.
						if (leftSupported && leftBuffer.length() > 0 && rightSupported && rightBuffer.length() > 0) {
							targetBuffer.append(leftBuffer).append(" ")
									.append(logicalCond.getOperator() == LogicalOperator.And ? "AND" : "OR").append(" ")
									.append(rightBuffer);
						} else if (leftSupported && leftBuffer.length() > 0) {
							targetBuffer.append(leftBuffer);
						} else if (rightSupported && rightBuffer.length() > 0) {
							targetBuffer.append(rightBuffer);
						} else {
							recordUnsupported(logicalCond);
							return false;
						}
						targetBuffer.append(")");
						return (leftSupported && rightSupported);
					}
				} else {
					// URL filters cannot express OR, so the whole OR is handed back unapplied.
					if (logicalCond.getOperator() == LogicalOperator.Or) {
						recordUnsupported(whereCond);
						return false;
					}
					// URL mode translates each side only for its effect on filters and discards
					// the text. Both sides are always visited, even when the left one fails.
					boolean leftSupported = appendCondition(logicalCond.getLeft(), new StringBuilder());
					boolean rightSupported = appendCondition(logicalCond.getRight(), new StringBuilder());
					return leftSupported && rightSupported;
				}
			}
		} else if (whereCond instanceof NotCondition) {
			// NOT is never pushed down.
			recordUnsupported(whereCond);
			return false;
		} else if (whereCond instanceof ComparisonCondition) {
			ComparisonCondition compareExpr = (ComparisonCondition) whereCond;
			FilterOperator filter = compareExpr.getOperator();
			Operand left = new Operand();
			Operand right = new Operand();
			// An operator with no SQL text cannot be pushed down in either mode.
			String op = QueryUtils.operatorToSql(filter);
			if (PlatformInfo.isEmpty(op)) {
				recordUnsupported(whereCond);
				return false;
			} else if (!MetadataProvider.resolveOperands(compareExpr, left, right,
					this.columnCatalog, filter, "other:internalname")) {
				recordUnsupported(whereCond);
				return false;
			} else {
				ColumnInfo field = left.getColumn();
				if (isServerSideFiltering()) {
					return addSimpleCondition(whereCond, field, left, right, filter, targetBuffer);
				} else {
					return addFieldFilter(whereCond, field, left, right, filter);
				}
			}
		} else {
			recordUnsupported(whereCond);
			return false;
		}
	}

	/**
	 * True when any comparison in an AND/OR tree is "=" on a key column. NOT and other node types
	 * count as false.
	 */
	private boolean containsEqualityCheck(Expression whereCond) throws SqlException {
		if (whereCond instanceof LogicalCondition) {
			LogicalCondition logicalCond = (LogicalCondition) whereCond;
			return containsEqualityCheck(logicalCond.getLeft())
					|| containsEqualityCheck(logicalCond.getRight());
		} else if (whereCond instanceof ComparisonCondition) {
			ComparisonCondition compareExpr = (ComparisonCondition) whereCond;
			FilterOperator filter = compareExpr.getOperator();
			String op = QueryUtils.operatorToSql(filter);
			Operand left = new Operand();
			Operand right = new Operand();
			if (MetadataProvider.resolveOperands(compareExpr, left, right, this.columnCatalog, filter,
					"other:internalname")) {
				ColumnInfo field = left.getColumn();
				return field != null && field.isKey() && PlatformInfo.equalsText(op, "=");
			}
		}
		return false;
	}

	private void putVersionFilters(String versionId) throws SqlException {
		// Replaces the single version_id filter with equality filters on id, major_version and
		// minor_version. parseVersionId must return at least three parts.
		String[] versionIdParts = QueryUtils.parseVersionId(versionId);

		filters.remove("version_id");
		filters.put("id", new FilterParam("id", versionIdParts[0], FilterOperator.EQUAL, null));
		filters.put("major_version",
				new FilterParam("major_version", versionIdParts[1], FilterOperator.EQUAL, null));
		filters.put("minor_version",
				new FilterParam("minor_version", versionIdParts[2], FilterOperator.EQUAL, null));
	}

	private boolean addSimpleCondition(Expression whereCond, ColumnInfo field, Operand left, Operand right,
			FilterOperator filter, StringBuilder targetBuffer) throws SqlException {
		String op = QueryUtils.operatorToSql(filter);

		boolean notQueryable = !PlatformInfo.toBoolean(field.getProperty("other:queryable"), false);
		boolean isFormulaField = PlatformInfo.toBoolean(field.getProperty("other:isformulafield"), false);

		// Legacy workflows allow only =, !=, < and >.
		boolean unsupportedLegacyOp = legacyWorkflows && !PlatformInfo.isOneOf(new String[] { "=", "!=", "<", ">" }, op, true);

		// LIKE is pushed down only when isLikeSafe accepts the pattern.
		boolean unsafeLikeOp = PlatformInfo.equalsText(op, "LIKE") && !isLikeSafe(right);

		// On a workflow table a switch column is not a real filter. Its value sets
		// includeVersions, which picks the FROM name, and nothing is appended to the text. IN on
		// it records the condition's source expression.
		if (PlatformInfo.toBoolean(field.getProperty("other:switchColumn"), false) && switchedObject) {
			includeVersions = PlatformInfo.toBoolean(right.text, false);
			if (filter == FilterOperator.IN) {
				recordUnsupported(((ComparisonCondition) whereCond).getSourceExpression());
				return false;
			}
			return true;
		}

		if (notQueryable || unsupportedLegacyOp || unsafeLikeOp || isFormulaField) {
			recordUnsupported(whereCond);
			return false;
		}

		// A key condition is also stored in filters under "id", replacing any earlier one, besides
		// being written into the query text.
		if (field.isKey()) {
			filters.put("id", new FilterParam(left.text, right.text, filter, field));
		}

		targetBuffer.append(buildClause(field, right, op));
		return true;
	}

	private boolean addFieldFilter(Expression whereCond, ColumnInfo field, Operand left, Operand right, FilterOperator filter)
			throws SqlException {
		// FetchAllNodes = 'false' on BinderNodes only turns off the depth parameter and counts as
		// handled.
		if (PlatformInfo.equalsText(objectName, "BinderNodes") && PlatformInfo.equalsText(left.getColumn().getName(), "FetchAllNodes")
				&& PlatformInfo.equalsText(right.getValue(), "false")) {
			depthAllowed = false;
			return true;
		}

		String supportedOps = field.getProperty("other:supportedoperators");
		// With no supportedoperators property only EQUAL is allowed; otherwise the listed
		// operators decide. For IN, the condition's source expression is recorded instead of the
		// condition itself.
		if (PlatformInfo.isEmpty(supportedOps) ? filter != FilterOperator.EQUAL : !MetadataProvider.supportsOperator(supportedOps, filter)) {
			if (filter == FilterOperator.IN) {
				recordUnsupported(((ComparisonCondition) whereCond).getSourceExpression());
				return false;
			}
			recordUnsupported(whereCond);
			return false;
		}

		// Overwritten on each call that gets this far, whatever happens next.
		filterable = field.isKey();

		// The field must be filterable or a path parameter, and FetchAllNodes is never sent as a
		// filter.
		if ((!PlatformInfo.toBoolean(field.getProperty("other:filterable"), false)
				&& !PlatformInfo.toBoolean(field.getProperty("other:ispathparameter"), false))
				|| PlatformInfo.equalsText(left.getColumn().getName(), "FetchAllNodes")) {
			recordUnsupported(whereCond);
			return false;
		}

		// Filters are keyed by the lower-cased column name, so a later condition on the same
		// column replaces an earlier one. For example, with a >= 1 AND a <= 5 only the <= filter
		// survives.
		FilterParam extra = new FilterParam(left.text, formatDateValue(right.text, field.getDataType()), filter, field);
		filters.put(field.getName().toLowerCase(), extra);
		return true;
	}

	/**
	 * Rejects patterns that contain "_", "[", "]" or "^", or that start with "%". For example,
	 * "abc%" passes and "%abc" does not.
	 */
	private boolean isLikeSafe(Operand likeTerm) {
		String likeValue = likeTerm.getValue();
		boolean safe = true;

		if (likeValue.contains("_") || PlatformInfo.contains(likeValue, "[", true)
				|| PlatformInfo.contains(likeValue, "]", true) || PlatformInfo.contains(likeValue, "^", true)
				|| PlatformInfo.startsWith(likeValue, "%", true)) {
			safe = false;
		}
		return safe;
	}

	@Override
	public boolean applyLimit(Expression limitCond) throws SqlException {
		// topLimit is recorded for any queryable table, but the limit goes into clauseBuilder only
		// in server-side mode.
		if (PlatformInfo.toBoolean(tableInfo.getProperty("other:queryable"), false)) {
			topLimit = PlatformInfo.toInt(limitCond.getValue().getString(null), -1);
			if (isServerSideFiltering()) {
				clauseBuilder.setLimit(limitCond.getValue().getString(null));
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean applyOffset(Expression offsetCond) throws SqlException {
		if (PlatformInfo.toBoolean(tableInfo.getProperty("other:queryable"), false) && isServerSideFiltering()) {
			clauseBuilder.setOffset(offsetCond.getValue().getString(null));
			return true;
		}
		return false;
	}

	@Override
	public boolean applySort(OrderByItem sortItem) throws SqlException {
		ColumnInfo field = columnCatalog.getColumn(sortItem.getColumnName());

		StringBuilder orderBuilder = new StringBuilder();
		if (PlatformInfo.toBoolean(tableInfo.getProperty("other:queryable"), false) && serverSideFiltering) {
			// The "ORDER BY " prefix is added only while clauseBuilder has no order text yet, and
			// firstSort adds ", " before later items. Sorting by a then b gives "ORDER BY a Asc"
			// followed by ", b Desc". A field that is not queryable is not sorted here and returns
			// false.
			if (PlatformInfo.isEmpty(clauseBuilder.getOrderBy().toString())) {
				orderBuilder.append("ORDER BY ");
			}

			if (PlatformInfo.toBoolean(field.getProperty("other:queryable"), false)) {
				if (!firstSort) {
					orderBuilder.append(", ");
				} else {
					firstSort = false;
				}
				orderBuilder.append(field.getProperty("other:internalname"));
				orderBuilder
						.append(" ").append(sortItem.getDirection() == SortOrder.Asc ? "Asc" : "Desc");
				clauseBuilder.appendOrderBy(orderBuilder);
				return true;
			}
		} else if (PlatformInfo.equalsText(objectName, "Documents")
				|| PlatformInfo.equalsText(objectName, "DocumentVersions")) {
			String columnName = field.getProperty("other:internalname");
			String order = (sortItem.getDirection() == SortOrder.Asc ? "Asc" : "Desc");
			String orderExpr = PlatformInfo.urlEncode(columnName + " " + order);
			orderBuilder.append(orderExpr);
			filters.put("sort",
					new FilterParam("sort", orderBuilder.toString(), FilterOperator.EQUAL, null));
			return true;
		}
		return false;
	}

	@Override
	public boolean isColumnSupported(ObjectRecord selectItem) throws SqlException {
		// Only ObjectIdField items can be supported, and ExternalIdColumn is accepted even when it
		// is not queryable.
		if (!(selectItem instanceof ObjectIdField)) {
			return false;
		}
		return PlatformInfo.toBoolean(
				columnCatalog.getColumn(selectItem.getName()).getProperty("other:queryable"), false)
				|| PlatformInfo.equalsText(selectItem.getName(), "ExternalIdColumn");
	}

	private boolean areAllQueryable(RowList<ObjectRecord> items) throws SqlException {
		// An empty select list counts as all queryable.
		boolean allOk = true;
		for (ObjectRecord item : items) {
			if (!isColumnSupported(item)) {
				allOk = false;
				break;
			}
		}
		return allOk;
	}

	private String formatDateValue(String val, int dataType) throws SqlException {
		String formatted = val;
		// Only type code 93 is reformatted, and only for these tables. AuditHistory uses a pattern
		// ending in an unquoted Z, and JobHistories and JobMonitors use a quoted 'Z'. Every other
		// value passes through unchanged.
		if (dataType == 93) {
			if (PlatformInfo.equalsText(objectName, "AuditHistory")) {
				DateValue date = DateValue.parse(formatted, true, false);
				formatted = date.format("yyyy-MM-dd'T'HH:mm:ssZ");
			} else if (PlatformInfo.equalsText(objectName, "JobHistories")
					|| PlatformInfo.equalsText(objectName, "JobMonitors")) {
				DateValue date = DateValue.parse(formatted, true, false);
				formatted = date.format("yyyy-MM-dd'T'HH:mm:ss'Z'");
			}
		}
		return formatted;
	}

	private String buildClause(ColumnInfo field, Operand value, String op)
			throws SqlException {
		StringBuilder clauseBuffer = new StringBuilder();
		// IN is expanded separately; other operators produce "internalname op value", with quoting
		// and date formatting chosen by the field's data type code.
		if (PlatformInfo.equalsText(op, "IN")) {
			return buildInClause(field, value.getValues());
		} else {
			clauseBuffer.append(field.getProperty("other:internalname")).append(" ");
			clauseBuffer.append(op).append(" ");

			if (12 == field.getDataType()) {
				// Quoted after escaping, e.g. O'Brien becomes 'O\'Brien'.
				clauseBuffer.append("'").append(escapeLiteral(value.getValue())).append("'");
			} else if (93 == field.getDataType()) {
				clauseBuffer.append("'").append(
						QueryUtils.formatDateLiteral(value.getValue(), true))
						.append("'");
			} else if (91 == field.getDataType()) {
				clauseBuffer.append("'").append(
						QueryUtils.formatDateLiteral(value.getValue(), false))
						.append("'");
			} else if (4 == field.getDataType() || 3 == field.getDataType() || 8 == field.getDataType()
					|| 16 == field.getDataType()) {
				clauseBuffer.append(value.getValue());
			}
		}
		return clauseBuffer.toString();
	}

	private String buildInClause(ColumnInfo field, List<String> values)
			throws SqlException {
		StringBuilder inBuffer = new StringBuilder();
		inBuffer.append('(');
		// IN is expanded to ORed equalities, e.g. "(name__v = 'a' OR name__v = 'b')".
		// values of a date are written as dates.
		for (int idx = 0; idx < values.size(); ++idx) {
			if (idx > 0) {
				inBuffer.append(" OR ");
			}
			inBuffer.append(field.getProperty("other:internalname")).append(" = ");
			if (12 == field.getDataType()) {
				inBuffer.append("'").append(escapeLiteral(values.get(idx))).append("'");
			} else if (93 == field.getDataType() || 91 == field.getDataType()) {
				inBuffer.append("'")
						.append(QueryUtils.formatDateLiteral(
								values.get(idx), 93 == field.getDataType()))
						.append("'");
			} else if (4 == field.getDataType() || 3 == field.getDataType() || 8 == field.getDataType()
					|| 16 == field.getDataType()) {
				inBuffer.append(values.get(idx));
			}
		}
		inBuffer.append(')');
		return inBuffer.toString();
	}

	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again; a\'b becomes a\\\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public String buildQuery() throws SqlException {
		// Legacy workflows select every catalog column except switch columns and ExternalIdColumn,
		// whatever the select list holds. Other tables select only the listed columns that are
		// queryable and are neither switch columns nor ExternalIdColumn.
		if (legacyWorkflows) {
			for (ColumnInfo field : columnCatalog.getColumns()) {
				if (PlatformInfo
						.toBoolean(columnCatalog.getColumn(field.getName())
								.getProperty("other:switchColumn"), false)
						|| PlatformInfo.equalsText(field.getName(),
								"ExternalIdColumn")) {
					continue;
				}
				clauseBuilder.addColumn(field.getProperty("other:internalname"));
			}
		} else {
			for (ObjectRecord selectItem : selectList) {
				ColumnInfo field = columnCatalog
						.getColumn(selectItem.getName());
				boolean switchCol = PlatformInfo
						.toBoolean(field.getProperty("other:switchColumn"), false);
				boolean externalId = PlatformInfo.equalsText(selectItem.getName(),
						"ExternalIdColumn");
				boolean queryable = PlatformInfo.toBoolean(field.getProperty("other:queryable"), false);

				if (!switchCol && !externalId && queryable) {
					clauseBuilder
							.addColumn(columnCatalog
									.getColumn(selectItem.getName()).getProperty("other:internalname"));
				}
			}
		}
		if (PlatformInfo.equalsText(tableInfo.getName(), "DocumentVersions")) {
			clauseBuilder.addFrom("ALLVERSIONS documents");
		}
		String fromClause;
		// For workflow tables the internal name gets an "in" prefix when a switch-column condition
		// set includeVersions to false.
		if (switchedObject) {
			fromClause = (includeVersions ? "" : "in")
					+ tableInfo.getProperty("other:internalname");
		} else if (PlatformInfo.equalsText(tableInfo.getName(), "DocumentVersions")
				|| PlatformInfo.equalsText(tableInfo.getName(), "BinderVersions")) {
			fromClause = "ALLVERSIONS documents";
		} else {
			fromClause = tableInfo.getProperty("other:internalname");
		}
		clauseBuilder.addFrom(fromClause);
		return clauseBuilder.build();
	}

	@Override
	public String buildUrl() throws SqlException {
		// The URL starts from the endpoint property. Whether it already holds "?" decides the
		// first separator for query parameters.
		url = tableInfo.getProperty("other:endpoint");
		boolean questionPresent = PlatformInfo.contains(url, "?", true);
		if ((PlatformInfo.equalsText(tableInfo.getName(), "DocumentVersions")
				|| PlatformInfo.equalsText(tableInfo.getName(), "BinderVersions"))
				&& filters.containsKey("version_id")) {
			String versionId = filters.get("version_id").getValue();
			putVersionFilters(versionId);
		} else if (PlatformInfo.equalsText(tableInfo.getName(), "Objects")
				&& filters.containsKey("name")) {
			// The name filter's value is URL-encoded in place before it is appended.
			String encoded = filters.get("name").getValue();
			encoded = PlatformInfo.urlEncode(encoded);
			filters.get("name").setValue(encoded);
		}

		String singleEndpoint = tableInfo.getProperty("other:selectsingleendpoint");

		if (PlatformInfo.equalsText(objectName, "BinderNodes") && depthAllowed) {
			filters.put("depth", new FilterParam("depth", "all", FilterOperator.EQUAL, null));
		}

		// With a single-record endpoint configured, both endpoints and the filters are passed to
		// resolveEndpoint, which sets the URL.
		if (!PlatformInfo.isEmpty(singleEndpoint)) {
			String[] endpoints = new String[] { url, singleEndpoint };
			url = resolveEndpoint(filters, endpoints, true, true, false,
					strictPaths, urlOptions);
		}

		// Filters on path-parameter columns are substituted into the URL; all others become query
		// parameters in the order keys() yields them. For example, endpoint /x with filters a=1
		// and b=2 gives /x?a=1&b=2, or /x?v=1&a=1&b=2 when the endpoint is /x?v=1.
		Enumeration<String> keys = filters.keys();
		StringBuilder filterBuilder = new StringBuilder();
		ArrayList<PathParameter> pathParams = new ArrayList<>();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			FilterParam filterExpr = filters.get(key);
			if (filterExpr.getColumn() != null
					&& PlatformInfo.toBoolean(filterExpr.getColumn()
							.getProperty("other:ispathparameter"), false)) {
				pathParams.add(
						new PathParameter(key, filterExpr.getValue()));
			} else {
				if (PlatformInfo.equalsText(filterBuilder.toString(), "") && !questionPresent) {
					filterBuilder.append("?");
				} else {
					filterBuilder.append("&");
				}
				if (filterExpr.getColumn() != null) {
					filterBuilder.append(getFilterName(filterExpr))
							.append("=").append(filterExpr.getValue());
				} else {
					filterBuilder.append(key).append("=")
							.append(filterExpr.getValue());
				}
			}
		}

		url = MetadataProvider.applyPathParameters(pathParams,
				new String[] { url }, urlOptions);
		url += filterBuilder.toString();
		return url;
	}

	/**
	 * For >= the filternamemin name is used and for <= the filternamemax name, when set. Otherwise
	 * the method falls back to filtername and then to internalname.
	 */
	private String getFilterName(FilterParam filterExpr) {
		ColumnInfo field = filterExpr.getColumn();
		FilterOperator filter = filterExpr.getOperator();

		if (filter == FilterOperator.BIGGER_EQUAL) {
			String minName = field
					.getProperty("other:filternamemin");
			if (!PlatformInfo.isEmpty(minName)) {
				return minName;
			}
		} else if (filter == FilterOperator.SMALLER_EQUAL) {
			String maxName = field
					.getProperty("other:filternamemax");
			if (!PlatformInfo.isEmpty(maxName)) {
				return maxName;
			}
		}

		String baseName = field.getProperty("other:filtername");
		if (!PlatformInfo.isEmpty(baseName)) {
			return baseName;
		}
		return field.getProperty("other:internalname");
	}

	/**
	 * Sets clauseBuilder directly and leaves topLimit unchanged.
	 */
	public void setLimit(int limit) {
		clauseBuilder.setLimit(limit + "");
	}

	public void setOffset(int offset) {
		clauseBuilder.setOffset(offset + "");
	}

	public void recordUnsupported(Expression expr) {
		// Skips an expression already in the list, compared by equals.
		if (!unsupportedRules.contains(expr)) {
			unsupportedRules.add(expr);
		}
	}

	public List<Object> getUnsupported() {
		// Returns the internal list itself, so callers see later additions and removals.
		return unsupportedRules;
	}

	public int getTopLimit() {
		return topLimit;
	}

	public void setStrictPaths(boolean strictPaths) {
		this.strictPaths = strictPaths;
	}

	public boolean isFilterable() {
		return filterable;
	}

}
