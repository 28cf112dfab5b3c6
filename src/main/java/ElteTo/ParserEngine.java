package ElteTo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The SQL parser engine behind ParserFacade. parse reads the statement set with setSql and reports
 * its tables, derived tables, procedures, columns, filter, grouping and ordering to the listener;
 * its tables and select-list columns can then be listed. Errors are DnsExceptions with the
 * driver's error code, reported to the listener first.
 */
class ParserEngine {

	public boolean initializing;
	private final ParserListener listener;
	private boolean strict;
	/**
	 * Subqueries pass validate until setAllowSubqueries(false).
	 */
	private boolean allowSubqueries = true;
	private String sql = "";
	/**
	 * Empty means no dialect, so parse leaves functions as written.
	 */
	private String dialect = "";
	/** The string settings and the options given by name. */
	private final Map<String, String> options = new LinkedHashMap<>();
	/** Alias to the name it stands for. */
	private final Map<String, String> aliases = new LinkedHashMap<>();
	/**
	 * Null until parse succeeds, and again after setSql, close, or a failed parse.
	 */
	private SqlStatement statement;
	private final List<ColumnInfo> columns = new ArrayList<>();
	private final List<MetadataNode> tables = new ArrayList<>();

	/** The reference is the object the caller builds with the engine; the engine does not use it. */
	ParserEngine(ParserListener listener, Object reference) {
		this.listener = listener;
	}

	public void setTracing(boolean value) {
		// Stored as text in the same options map as the other settings given by name.
		options.put("Tracing", String.valueOf(value));
	}

	/** Strict: validate requires each column's qualifier to be a table or alias of the statement. */
	public void setStrict(boolean value) {
		strict = value;
	}

	public void setQuoteIdentifiers(boolean value) {
		options.put("QuoteIdentifiers", String.valueOf(value));
	}

	/** When false, validate refuses subqueries. */
	public void setAllowSubqueries(boolean value) {
		allowSubqueries = value;
	}

	public void setSql(String value) {
		sql = value;
		// New text drops the parsed statement, so validate parses again.
		statement = null;
	}

	public String getSql() {
		return sql;
	}

	public void setCatalog(String value) {
		options.put("Catalog", value);
	}

	/** The schema of tables named without one. */
	public void setSchema(String value) {
		options.put("Schema", value);
	}

	public void setTablePrefix(String value) {
		options.put("TablePrefix", value);
	}

	public void setOpenQuote(String value) {
		options.put("OpenQuote", value);
	}

	public void setCloseQuote(String value) {
		options.put("CloseQuote", value);
	}

	public void setEscapeChar(String value) {
		options.put("EscapeChar", value);
	}

	public void setParameterPrefix(String value) {
		options.put("ParameterPrefix", value);
	}

	public void setParameterSuffix(String value) {
		options.put("ParameterSuffix", value);
	}

	public void setOption(String name, String value) {
		options.put(name, value);
	}

	/** MYSQL: parse puts MySQL functions in the program's form. */
	public void setDialect(String value) {
		dialect = value;
	}

	/** The select-list columns of the parsed statement (of the first query of a UNION). */
	public List<ColumnInfo> getColumns() {
		return columns;
	}

	/** The tables the parsed statement names. */
	public List<MetadataNode> getTables() {
		return tables;
	}

	/** The parsed statement as SQL text; null before parse. */
	public String getStatement() {
		return statement == null ? null : statement.toString();
	}

	public void addAlias(String alias, String name, String type) {
		// Keys are lower-cased so lookups ignore case; the type is not kept, and a repeated alias
		// replaces the old one.
		aliases.put(alias.toLowerCase(Locale.ROOT), name);
	}

	/** Removes the aliases of the object, named with its catalog and schema where they are given. */
	public void removeAlias(String catalogName, String schemaName, String objectName) {
		StringBuilder full = new StringBuilder();
		for (String part : new String[] {catalogName, schemaName, objectName}) {
			// Null or empty parts are skipped: (null, "dbo", "t") gives dbo.t.
			if (!PlatformInfo.isEmpty(part)) {
				full.append(full.length() > 0 ? "." : "").append(part);
			}
		}
		// Removes every alias whose name equals the full name in any case; the same object named
		// with other qualifiers does not match.
		aliases.values().removeIf(n -> n.equalsIgnoreCase(full.toString()));
	}

	/** The name an alias stands for: one added, else a table's of the parsed statement; other names stand for themselves. */
	public String resolveName(String qualifier) {
		// Aliases added here win over table aliases of the parsed statement.
		String name = aliases.get(qualifier.toLowerCase(Locale.ROOT));
		for (MetadataNode t : tables) {
			// Once name is set the rest are skipped, so the first matching table wins.
			if (name == null && qualifier.equalsIgnoreCase(t.alias)) {
				name = t.name;
			}
		}
		// A qualifier that is no alias comes back unchanged.
		return name == null ? qualifier : name;
	}

	public boolean isReserved(String name) {
		return SqlParser.isReserved(name);
	}

	public void parse() {
		// Cleared before parsing, so a failed parse leaves no tables or columns of an earlier
		// statement.
		columns.clear();
		tables.clear();
		statement = null;
		// Reported before parsing, so the listener sees the start even when the parse fails.
		listener.onStatementStart(sql);
		try {
			// Only the Schema option reaches the parser.
			SqlStatement parsed = SqlParser.parse(sql, new ParseContext(options.get("Schema")));
			if (PlatformInfo.equalsIgnoreCase("MYSQL", dialect)) {
				// Rewritten before it is kept, so statement never holds the form before the
				// rewrite.
				FunctionRewriter.rewriteAll(parsed, strict);
			}
			// Set only after parse and rewrite both succeed; any failure leaves it null.
			statement = parsed;
		} catch (Exception e) {
			// error reports to the listener first; onStatementEnd is then not called.
			throw error(e);
		}
		// Outside the try, so an exception from the listener here is not wrapped in a
		// DnsException.
		report(statement);
		listener.onStatementEnd(sql);
	}

	/** Parses the statement when it is not parsed yet, and checks it against the settings. */
	public void validate() {
		// A statement already parsed is checked as it is, not parsed again.
		if (statement == null) {
			parse();
		}
		try {
			// The check gets a copy of the lower-cased alias keys, not the engine's map.
			SqlParser.check(statement, new HashSet<>(aliases.keySet()), strict, allowSubqueries);
		} catch (Exception e) {
			throw error(e);
		}
	}

	private DnsException error(Exception e) {
		// Any exception other than SqlException carries code 0.
		int code = e instanceof SqlException ? ((SqlException) e).getErrorCode() : 0;
		// Only this code is reported as SYNTAX; every other code, 0 included, as SEMANTIC.
		listener.onError(code == 393217 ? "SYNTAX" : "SEMANTIC", e.getMessage());
		return new DnsException(code, e.getMessage());
	}

	private void report(SqlStatement s) {
		// Both sides are reported, left first; the return skips a filter report for the union
		// itself.
		if (s instanceof UnionQuery) {
			report(((UnionQuery) s).getLeft());
			report(((UnionQuery) s).getRight());
			return;
		}
		if (s instanceof ProcedureStatement) {
			listener.onProcedure(s.sourceName.getCatalog(), s.sourceName.getSchema(), s.tableName, true);
		} else if (s instanceof SelectStatement) {
			SelectStatement q = (SelectStatement) s;
			List<TableReference> sources = q.getTableList();
			for (int i = 0; i < sources.size(); i++) {
				TableReference t = sources.get(i);
				// last is true only for the final source of the FROM list.
				boolean last = i == sources.size() - 1;
				// A derived table is reported by its SQL and alias, not added to tables.
				if (t.getQuery() != null) {
					listener.onSubquery(t.getQuery().getStatement().toString(), t.getAlias());
				} else if (t.function != null) {
					listener.onProcedure(t.getCatalog(), t.getSchema(), t.getName(), last);
				} else {
					table(t.getSchema(), t.getName(), t.getAlias(), last);
				}
			}
			// Filled once, so a UNION's columns are those of its left query.
			if (columns.isEmpty()) {
				for (ObjectRecord item : q.getSelectList()) {
					// The label is the alias when given, else the item's name.
					String label = item.hasAlias() ? item.getAlias() : item.getName();
					String kind = item instanceof ObjectIdField ? "COLUMN" : item instanceof FunctionCall ? "FUNCTION"
							: item instanceof Value ? "VALUE" : item instanceof SubQuery ? "SUBQUERY" : "EXPRESSION";
					// The column's qualifier resolved through the aliases; null when it has none
					// or the item is no column.
					String table = item instanceof ObjectIdField ? resolveQualifier(((ObjectIdField) item).getTableName()) : null;
					// The position is the column's index in the list.
					columns.add(new ItemRecord(columns.size(), table, item instanceof ObjectIdField ? item.getName() : null, null, label,
							null, label, 0, 0, 0, 0, 0, false, false, false, false, false, false, false, kind, null, (List<String>) null));
					listener.onColumn(label);
				}
			}
			// Grouping and ordering are reported only when present.
			if (!q.getGroupBy().isEmpty()) {
				listener.onGrouping(ObjectRecord.list(q.getGroupBy(), false));
			}
			if (!q.getOrderBy().isEmpty()) {
				listener.onOrdering(ObjectRecord.list(q.getOrderBy(), false));
			}
		} else {
			// Any other statement reports its target as the one and last table.
			table(s.sourceName.getSchema(), s.tableName, null, true);
		}
		if (s.where != null) {
			listener.onFilter(s.where.toString());
		}
	}

	private String resolveQualifier(String qualifier) {
		return qualifier == null ? null : resolveName(qualifier);
	}

	private void table(String schema, String name, String alias, boolean last) {
		// A table named without a schema takes the Schema option, which may itself be null.
		tables.add(new MetadataNode(null, schema == null ? options.get("Schema") : schema, name, alias, "TABLE", new Vector(), new Vector(), -1, -1));
		listener.onTable(name, "TABLE", alias, last);
	}

	/** Writes the parsed statement's SQL text in UTF-8. */
	public void writeTo(OutputStream stream) {
		try {
			// Before parse getStatement is null, and String.valueOf writes the text null.
			stream.write(String.valueOf(getStatement()).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// An I/O failure is rethrown unchecked with its message.
			throw new DnsException(e.getMessage());
		}
	}

	/** Forgets the parsed statement. */
	public void close() {
		// Settings, options and aliases stay; only the parse results go.
		statement = null;
		columns.clear();
		tables.clear();
	}
}
