package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the driver's operations look up about the Vault and the connection: the connection's
 * cache, the table catalogue (SYSTABLES) and each table's columns (SYSTABLECOLUMNS), run through
 * the connection so that its metadata cache serves them.
 */
public final class MetadataProvider {

	private MetadataProvider() {
	}

	/** The cache of the context's connection. */
	public static MetadataCache getCache(WorkflowContext context) {
		return context.getConnection().getCache();
	}

	public static Object getValue(MetadataCache cache, String key) {
		return cache.get(key);
	}

	/** Keeps the value under the key; null removes it. */
	public static void putValue(MetadataCache cache, String key, Object value) {
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	/** The catalogue's table of the name, in any case; with mustExist a missing one is an error, else null. */
	public static TableDefinition resolveTable(ServiceContext connection, String name, boolean mustExist) throws SqlException {
		// Each call runs SYSTABLES again and scans it. The first row whose TableName equals the
		// name, ignoring case, wins.
		for (DataRow row : connection.run("SYSTABLES", new DataRow())) {
			if (PlatformInfo.equalsIgnoreCase(row.get("TableName"), name)) {
				TableDefinition table = new TableDefinition(row.get("TableName"));
				table.setCatalog(row.get("CatalogName"));
				table.setSchema(row.get("SchemaName"));
				table.setDescription(row.get("Description"));
				// Every column of the row also becomes a property, so values such as TableType can
				// be read from the definition.
				for (String key : row.names()) {
					table.setProperty(key, row.get(key));
				}
				return table;
			}
		}
		if (mustExist) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "The table {0} was not found.", name);
		}
		return null;
	}

	/** The same as resolveTable. */
	public static TableDefinition lookup(ServiceContext connection, String name, boolean mustExist) throws SqlException {
		return resolveTable(connection, name, mustExist);
	}

	/** The same as resolveTable, for the context's connection. */
	public static TableDefinition getSchema(WorkflowContext context, String name, boolean mustExist) throws SqlException {
		return resolveTable(context.getConnection(), name, mustExist);
	}

	/** The same as resolveTable. */
	public static TableDefinition getObjectDefinition(VaultConnection connection, String name, boolean mustExist) throws SqlException {
		return resolveTable((ServiceContext) connection, name, mustExist);
	}

	/** The table's columns as its SYSTABLECOLUMNS rows give them, each with every value of its row as a property. */
	public static ResultSetMetadata getMetadata(VaultConnection connection, String tableName) throws SqlException {
		DataRow inputs = new DataRow();
		inputs.set("TableName", tableName);
		List<ColumnInfo> columns = new ArrayList<>();
		for (DataRow row : ((ServiceContext) connection).run("SYSTABLECOLUMNS", inputs)) {
			// The properties are a flat list of alternating names and values, for example
			// [TableName, T, ColumnName, C, ...].
			List<String> properties = new ArrayList<>();
			for (String key : row.names()) {
				properties.add(key);
				properties.add(row.get(key));
			}
			// The ordinal is the list size before the add, so columns count from 0. Missing or
			// unparsable numbers become 0.
			columns.add(new ItemRecord(columns.size(), row.get("TableName"), row.get("ColumnName"), null, row.get("ColumnName"), null,
					row.get("ColumnName"), PlatformInfo.toInt(row.get("NumericPrecision"), 0), PlatformInfo.toInt(row.get("NumericScale"), 0),
					PlatformInfo.toInt(row.get("ColumnSize"), 0), 0, 0, PlatformInfo.toBoolean(row.get("IsRequired"), false), false, false, false,
					PlatformInfo.toBoolean(row.get("IsReadOnly"), false), false, false, row.get("DataTypeName"), null, properties));
		}
		return new ResultSetMetadata(columns.toArray(new ColumnInfo[0]));
	}

	/** The same as getMetadata, for the context's connection. */
	public static ResultSetMetadata getTable(WorkflowContext context, String tableName) throws SqlException {
		return getMetadata(context.getConnection(), tableName);
	}

	/** The first URL with each {name} replaced by its parameter's value (else the option's), URL-encoded. */
	public static String applyPathParameters(List<PathParameter> parameters, String[] urls, DataRow options) {
		// Only the first URL is used.
		String url = urls[0];
		for (PathParameter p : parameters) {
			// The name is quoted so its characters match literally, and the match ignores case.
			// quoteReplacement keeps any $ or \ in the encoded value literal.
			url = url.replaceAll("(?i)\\{" + java.util.regex.Pattern.quote(p.name) + "\\}", java.util.regex.Matcher.quoteReplacement(PlatformInfo.urlEncode(p.value)));
		}
		// Options run after the parameters, so an option only fills a placeholder that no
		// parameter already replaced.
		for (String name : options.names()) {
			url = url.replaceAll("(?i)\\{" + java.util.regex.Pattern.quote(name) + "\\}", java.util.regex.Matcher.quoteReplacement(PlatformInfo.urlEncode(options.get(name))));
		}
		return url;
	}

	/**
	 * Reads a comparison of a column of the catalogue with a literal (or, for IN, a list of them):
	 * left gets the column and its name in the Vault (the property named, else its name), right
	 * the text or the values. False for any other comparison.
	 */
	public static boolean resolveOperands(ComparisonCondition comparison, Operand left, Operand right, ResultSetMetadata catalog,
			FilterOperator operator, String nameProperty) {
		if (!(comparison.getLeft() instanceof ObjectIdField)) {
			return false;
		}
		ColumnInfo column = catalog.getColumn(((ObjectIdField) comparison.getLeft()).getName());
		if (column == null) {
			return false;
		}
		Expression value = comparison.getRight();
		// An IN list contributes each of its items; any other right side counts as one item.
		List<Expression> items = value instanceof ValueList ? List.of(((ValueList) value).getChildren()) : List.of(value);
		for (Expression item : items) {
			// Every item must be a literal whose text is not null; otherwise the comparison is not
			// resolved.
			if (!item.isLiteral() || item.getValue() == null || item.getValue().getString(null) == null) {
				return false;
			}
			right.getValues().add(item.getValue().getString(null));
		}
		// This reads as (operator == IN) != (value is a list). It rejects IN without a list and a
		// list without IN.
		if (right.getValues().isEmpty() || operator == FilterOperator.IN != value instanceof ValueList) {
			return false;
		}
		left.setColumn(column);
		left.text = PlatformInfo.coalesce(column.getProperty(nameProperty), column.getName());
		// right.text holds only the first value; for IN, all of them are in getValues().
		right.text = right.getValues().get(0);
		return true;
	}

	/** Whether the comma-separated operators (=, !=, <, <=, >, >=, IN, LIKE) hold the one given. */
	public static boolean supportsOperator(String supportedOperators, FilterOperator operator) {
		// Spaces are removed first, so "=, IN" and "=,IN" are read the same.
		return PlatformInfo.contains(supportedOperators.replace(" ", "").split(","), QueryUtils.operatorToSql(operator), true);
	}

	/** Whether the request calls a stored procedure (EXEC or CALL). */
	public static boolean isStoredProcedureCall(QueryRequest request, ServiceContext context) {
		return request.getRoot() instanceof ProcedureStatement;
	}

	/** Whether queries go to the Vault as they are written (the QueryPassthrough setting). */
	public static boolean isPassthrough(WorkflowContext context) {
		return PlatformInfo.toBoolean(context.getString("QueryPassthrough"), false);
	}

	/** Random bytes from a strong source (scrambles, seeds). */
	public static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		// Each call makes a new SecureRandom.
		new java.security.SecureRandom().nextBytes(bytes);
		return bytes;
	}

	/** Puts the literal's text in the holder; NULL puts null. */
	public static void evaluate(Value value, ValueHolder holder) {
		// A literal typed NULL gives null even when it carries a value.
		holder.value = value.getValue() == null || value.getType() == DataType.NULL ? null : value.getValue().getString(null);
	}

	/**
	 * The first template whose {name}s the parameters (by name, in any case) or the properties
	 * give, filled in; values URL-encoded with encode. The parameters that fill it leave the list,
	 * for the rest to go in the query.
	 */
	public static String buildPath(List<NamedValue> parameters, String[] templates, boolean encode, DataRow properties) throws SqlException {
		// Templates are tried in order. The first one whose every placeholder gets a non-empty
		// value wins.
		for (String template : templates) {
			String path = template;
			List<NamedValue> used = new ArrayList<>();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([^}]+)\\}").matcher(template);
			while (m.find()) {
				// A matching parameter overrides the property. When several parameters match, the
				// last one's value is used and all of them count as used.
				String value = properties == null ? null : properties.get(m.group(1));
				for (NamedValue p : parameters) {
					if (p.getName() != null && p.getName().equalsIgnoreCase(m.group(1))) {
						value = p.getValue();
						used.add(p);
					}
				}
				// One missing value rejects this whole template. Parameters it would have used
				// stay in the list for the next template.
				if (PlatformInfo.isEmpty(value)) {
					path = null;
					break;
				}
				// replace swaps every occurrence of this placeholder, so a repeated {id} is filled
				// everywhere.
				path = path.replace(m.group(), encode ? PlatformInfo.urlEncode(value) : value);
			}
			if (path != null) {
				parameters.removeAll(used);
				return path;
			}
		}
		// The error names only the first template.
		throw Exceptions.create(393220, ErrorCategory.SQL, "The values for the path {0} are missing.", templates[0]);
	}

	/** The parameters as name=value pairs joined by &; values (and names with encodeNames) URL-encoded; empty ones left out with skipEmpty. */
	public static String buildQuery(List<NamedValue> parameters, boolean encodeValues, boolean encodeNames, boolean skipEmpty) {
		StringBuilder q = new StringBuilder();
		for (NamedValue p : parameters) {
			if (skipEmpty && PlatformInfo.isEmpty(p.getValue())) {
				continue;
			}
			// The & is written only between pairs that are kept, so skipped parameters leave no
			// stray separator.
			q.append(q.length() > 0 ? "&" : "").append(encodeNames ? PlatformInfo.urlEncode(p.getName()) : p.getName()).append('=')
					.append(encodeValues ? PlatformInfo.urlEncode(p.getValue()) : p.getValue());
		}
		return q.toString();
	}

	/**
	 * Whether the connection sends its batches of ids two at a time rather than 500: none does;
	 * a connection made for trying the small batches out would.
	 */
	public static boolean usesSmallBatches(VaultConnection connection) {
		return false;
	}

	/** Whether the connection measures date windows from a fixed day rather than now: none does. */
	public static boolean isAdmin(VaultConnection connection) {
		return false;
	}

	/** A request under the connection's settings (its Timeout). */
	public static HttpRequest createHttpRequest(ServiceContext connection) {
		return new HttpRequest(null, connection);
	}

	/** The parameters as a URL's query, ?name=value&..., values URL-encoded; empty for none. */
	public static String buildQueryString(List<NamedValue> parameters) {
		String query = buildQuery(parameters, true, false, false);
		// For example, a=1 and b=2 give "?a=1&b=2", and an empty list gives "".
		return query.isEmpty() ? "" : "?" + query;
	}

	/** The options a download is written with (Overwrite): the procedure's inputs. */
	public static DataRow getDownloadOptions(WorkflowContext context) {
		return context.getParameters();
	}

	/** Logs how long reading the rows from the URL took since the time given. */
	public static void recordTiming(ServiceContext connection, String url, int rows, long start) {
		if (connection != null && connection.getLogger() != null) {
			connection.getLogger().log(3, LogCategory.BUFFER, "Read {0} rows of {1} in {2} ms", rows, url, System.currentTimeMillis() - start);
		}
	}

	/**
	 * The tables the driver defines itself (the schemas.json resource): by name, the table's
	 * description and properties, and its columns as definitions (DefinitionParser).
	 */
	public static com.fasterxml.jackson.databind.JsonNode definedTables() throws SqlException {
		// The name is relative, so the resource is looked up in this class's package.
		try (java.io.InputStream in = MetadataProvider.class.getResourceAsStream("schemas.json")) {
			return JsonPath.parse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw Exceptions.wrap(e);
		}
	}
}
