package ElteTo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One connection to the Vault: its properties (each of the property table's with its default,
 * under the values given, checked by the table's rules), its session, its cache, its log and the
 * chain of connectors its operations run through. URL is kept with its scheme and without a
 * trailing slash; baseurl is URL/api/v{APIVersion}.
 */
public class VaultServiceContext implements ServiceContext, CursorContext, Validator, MetadataService {

	private final DataRow properties = new DataRow();
	private final MetadataCache cache = new MetadataCache();
	private final PageRegistry pages = new PageRegistry();
	private final Logger logger;
	private Connector connector;

	public VaultServiceContext(Map<String, String> values) throws SqlException {
		String[] table = VaultConnectionProperties.INSTANCE.getConnectionProperties();
		List<ValidatorDefinition> definitions = new ArrayList<>();
		HashMap<String, ValidationRule[]> rules = new HashMap<>();
		// The table is flat, 19 entries per property; a trailing run shorter than 19 is skipped.
		for (int i = 0; i + 18 < table.length; i += 19) {
			// Defaults go in first so that the given values set below replace them.
			properties.set(table[i], table[i + 3]);
			definitions.add(new ValidatorDefinition(table[i], table[i + 1], table[i + 3], table[i + 4], table[i + 12]));
			List<ValidationRule> checks = new ArrayList<>();
			if ("RequiredBasic".equals(table[i + 16])) {
				checks.add(RequiredValueRule.INSTANCE);
			}
			// A non-empty entry at this place lists the allowed values, so only then is that rule
			// added.
			if (!table[i + 4].isEmpty()) {
				checks.add(AllowedValuesValidator.getInstance());
			}
			rules.put(table[i], checks.toArray(new ValidationRule[0]));
		}
		// A given name the table lacks is still kept and passed to the validation.
		for (Map.Entry<String, String> v : values.entrySet()) {
			properties.set(v.getKey(), v.getValue());
		}
		// The validation sees every name in lower case.
		Hashtable<String, Object> given = new Hashtable<>();
		for (String name : properties.names()) {
			given.put(name.toLowerCase(), properties.get(name));
		}
		// Checked before URL is normalized below, so the rules see URL as it was given.
		ValidationErrors errors = new ValidationErrors(given, definitions, this);
		errors.validate(rules);
		errors.throwIfErrors();
		String url = getProperty("URL").trim().replaceAll("/+$", "");
		properties.set("URL", url.contains("://") ? url : "https://" + url);
		// Reads URL again, after it was normalized: baseurl is the normalized URL, then "/api/v",
		// then the resolved version.
		properties.set("baseurl", getProperty("URL") + "/api/v" + QueryUtils.resolveApiVersion(getProperty("APIVersion")));
		// With no Logfile the logger still exists but writes nowhere.
		OutputStream log = OutputStream.nullOutputStream();
		if (!PlatformInfo.isEmpty(getProperty("Logfile"))) {
			try {
				// Opened to append, so the lines of each connection are added to what the file
				// already holds.
				log = new FileOutputStream(getProperty("Logfile"), true);
			} catch (FileNotFoundException e) {
				throw Exceptions.wrap(e);
			}
		}
		// Autoflush is on, so each line reaches the file as it is written; Verbosity is read with
		// 1 as the default.
		logger = new DriverLogger(new PrintStream(log, true), PlatformInfo.toInt(getProperty("Verbosity"), 1));
	}

	/** A context of the properties given, checked by no rules: the session of a driver of the program's own (MetadataDriver). */
	protected VaultServiceContext(DataRow values) {
		// Given values only: no table defaults and no validation, so URL and baseurl stay as
		// given.
		for (String name : values.names()) {
			properties.set(name, values.get(name));
		}
		// Logs nowhere, at verbosity 0.
		logger = new DriverLogger(new PrintStream(OutputStream.nullOutputStream(), true), 0);
	}

	/** The chain the connection's operations run through. */
	public void setConnector(Connector connector) {
		// Null until set; run and getResponse need it.
		this.connector = connector;
	}

	public Connector getConnector() {
		return connector;
	}

	/** A context for an operation: the inputs with the connection's properties behind them. */
	public WorkflowContext newContext(DataRow inputs) {
		// Inputs are set over the copy, so an input replaces a property of the same name; null
		// inputs give the properties alone.
		DataRow row = new DataRow(properties);
		if (inputs != null) {
			for (String name : inputs.names()) {
				row.set(name, inputs.getObject(name));
			}
		}
		return new WorkflowContext(this, row);
	}

	@Override
	public List<DataRow> run(String operation, DataRow inputs) throws SqlException {
		return connector.execute(operation, newContext(inputs));
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public String getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, String value) {
		properties.set(name, value);
	}

	@Override
	public String getSchema() {
		return "Vault";
	}

	@Override
	public String getCatalog() {
		return "Vault";
	}

	@Override
	public TypeInfo getTypeInfo() {
		return new TypeInfo();
	}

	/** Every kind of access (diskio: local files) is allowed. */
	@Override
	public void checkAccess(String access, String operation) {
	}

	@Override
	public MetadataCache getCache() {
		return cache;
	}

	@Override
	public PageRegistry getPageRegistry() {
		return pages;
	}

	/** None: the Vault's procedures take their inputs by name and define no parameters or result columns. */
	@Override
	public ProcedureMetadata getProcedureParameters(String catalog, String schema, String procedure) {
		return new ProcedureMetadata(new ArrayList<>());
	}

	/** One column marked WildcardOutput: a procedure's result columns are those its rows give. */
	@Override
	public ColumnInfo[] getProcedures(String catalog, String schema, String procedure) {
		return new ColumnInfo[] {ColumnFactory.create(catalog, schema, procedure, "*", "2000", 0, "string", false, true, null, "", "", "",
				false, List.of("WildcardOutput", "true"), false)};
	}

	/** False: a Vault row may hold several values of a name, each given a numbered column. */
	@Override
	public boolean isFlatMode() {
		return false;
	}

	@Override
	public String getString(String name) {
		return getProperty(name);
	}

	@Override
	public String getString(DriverSetting setting, String defaultValue) {
		return PlatformInfo.coalesce(ConnectorRegistry.settings.get(setting), defaultValue);
	}

	@Override
	public boolean getBoolean(String name, boolean defaultValue) {
		return PlatformInfo.toBoolean(getProperty(name), defaultValue);
	}

	@Override
	public boolean getBoolean(DriverSetting setting, boolean defaultValue) {
		return PlatformInfo.toBoolean(ConnectorRegistry.settings.get(setting), defaultValue);
	}

	@Override
	public int getInt(DriverSetting setting, int defaultValue) {
		return PlatformInfo.toInt(ConnectorRegistry.settings.get(setting), defaultValue);
	}

	@Override
	public Object getSetting(DriverSetting setting) {
		return ConnectorRegistry.settings.getObject(setting);
	}

	/** The connection's database, by its catalog's name in any case; null for any other. */
	@Override
	public DatabaseMetadata findDatabase(String key) {
		return PlatformInfo.equalsIgnoreCase(key, getCatalog()) ? new DatabaseMetadata(getCatalog(), getSchema()) : null;
	}

	/** The columns of the table; a pseudo column (an input the PseudoColumns setting names) is not selectable. */
	@Override
	public MetadataObject[] getObjects(String catalog, String schema, String table) throws Exception {
		List<MetadataObject> objects = new ArrayList<>();
		// Each entry has the form "table=column", compared ignoring case; e.g. "Docs=Id" makes
		// column Id of table docs not selectable.
		List<String> pseudo = java.util.Arrays.asList(ConnectorRegistry.settings.getList(DriverSetting.PseudoColumns));
		for (ColumnInfo column : MetadataProvider.getMetadata(this, table).getColumns()) {
			boolean input = pseudo.stream().anyMatch(p -> p.equalsIgnoreCase(table + "=" + column.getName()));
			objects.add(new MetadataObject(column.getName(), !input));
		}
		return objects.toArray(new MetadataObject[0]);
	}

	/** The table's columns, a key column indexed and of unique values, any other neither. */
	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		List<IndexInfo> indexes = new ArrayList<>();
		for (ColumnInfo column : MetadataProvider.getMetadata(this, table).getColumns()) {
			// A key column is both indexed and unique; any other column is neither.
			indexes.add(new IndexInfo(column.getName(), column.isKey(), column.isKey()));
		}
		return indexes.toArray(new IndexInfo[0]);
	}

	@Override
	public String getSessionId() {
		return getProperty("_sessionid");
	}

	@Override
	public String getUsername() {
		return getProperty("User");
	}

	@Override
	public List<String> getFieldNames() {
		return properties.names();
	}

	@Override
	public String lookupValue(String path) {
		return getProperty(path);
	}

	@Override
	public void putSetting(String name, String value) {
		setProperty(name, value);
	}

	@Override
	public QueryRow[] queryRecords(String object, String fields, String whereClause) {
		// Not served by this context: every call throws.
		throw new UnsupportedOperationException("queryRecords");
	}

	@Override
	public QueryRow[] queryObjects(String object, String fields, String whereClause) {
		throw new UnsupportedOperationException("queryObjects");
	}

	@Override
	public ColumnInfo[] queryFields(String object, String whereClause, String fields) {
		throw new UnsupportedOperationException("queryFields");
	}

	@Override
	public Object execute(ConnectionRequest request) {
		throw new UnsupportedOperationException("execute");
	}

	@Override
	public void registerListener(ConnectionListener listener) {
		throw new UnsupportedOperationException("registerListener");
	}

	@Override
	public ValueBuilder createRequest(SqlStatement statement) {
		throw new UnsupportedOperationException("createRequest");
	}

	@Override
	public ConnectionConfig getConfig() {
		throw new UnsupportedOperationException("getConfig");
	}

	/** Runs a query's SELECT (as the engine does) and tells whether it gave as many rows as it asked for. */
	@Override
	public VaultResponse getResponse() {
		return new VaultResponse() {
			private CompletionStatus status = CompletionStatus.None;

			@Override
			public VaultResponse execute(QueryRequest request) throws Exception {
				WorkflowContext context = newContext(null);
				// WorkflowActionBase.initialize reads this attribute as the statement run.
				context.setAttribute("query", request.getQuery());
				int rows = getConnector().execute("SELECT", context).size();
				// E.g. for a row count of 100: 0 rows give None, 100 or more give Complete, 40
				// give Partial; a row count of 0 with any rows gives Complete.
				status = rows == 0 ? CompletionStatus.None : rows >= request.getRowCount() ? CompletionStatus.Complete : CompletionStatus.Partial;
				return this;
			}

			@Override
			public CompletionStatus getStatus() {
				return status;
			}
		};
	}
}
