/*
 * Serves INFORMATION_SCHEMA over a MetadataDriver in MYSQL mode. The constructor wires a
 * SchemaMetadataHandler and a SchemaReader to that driver. Catalog lookups go to the reader.
 * executeQuery either answers DUAL and no-table selects with one generated row, or passes the
 * request through a chain of rewriters and then prepares and executes it on the driver connection.
 * Updates and raw SQL do nothing, and openMetadata must run before queries reach the connection.
 */
package ElteTo;

import java.util.Hashtable;

final class InformationSchemaConnection extends DataConnection implements SchemaSource
{
	private QueryDriver driver;
	private DriverConnection connection;
	private SchemaMetadataHandler metadataHandler;
	private final SchemaReader schemaReader;
	private final Hashtable<String, TableEntry> tableCache = new Hashtable<String, TableEntry>();
	private final TraceLog listener;
	private final ProviderRegistry owner;
	private final String name;

	public InformationSchemaConnection(ConnectionBase base, ProviderRegistry owner, String name, TraceLog l) throws Exception
	{
		super("ProviderBase", "database=INFORMATION_SCHEMA");
		this.listener = l;
		this.owner = owner;
		this.name = name;

		MetadataDriver metadataDriver = new MetadataDriver("MYSQL");
		driver = metadataDriver;

		// The handler shares tableCache with this connection, so tables it resolves are visible
		// through the same map.
		metadataHandler = new SchemaMetadataHandler(driver, base, owner, tableCache, name, listener);
		// The handler and properties are set before initialize so the driver starts with them.
		metadataDriver.setMetadataHandler(metadataHandler);
		metadataDriver.setProperty("schema", "MYSQL");
		metadataDriver.setProperty("TransportConnectOnOpen", "FALSE");	// open the transport lazily
		metadataDriver.setProperty("IncludeDualTable", "TRUE");                   // expose the DUAL table
		metadataDriver.initialize();

		schemaReader = new SchemaReader(driver, null);
		// The reader needs the finished driver, so it is given to the handler only after the
		// driver is initialized.
		metadataHandler.setSchemaReader(schemaReader);

		connection = metadataDriver.getConnection();
	}

	public void registerProvider(String url, ConnectionProvider connectionProvider)
	{
		owner.registerProvider(url, connectionProvider);
	}

	public void openMetadata() throws Exception
	{
		// The schema is loaded before the connection opens.
		schemaReader.load();
		connection.open();
	}

	public void openConnection() throws Exception
	{
		// nothing to do
	}

	public TableDefinition[] getTables(String catName, String schemaPattern, String table) throws Exception
	{
		// Same lookup as getViews, differing only in the table-type filter.
		return schemaReader.getTables(catName, schemaPattern, table, new String[] { "TABLE" });
	}

	public TableDefinition[] getViews(String catName, String a, String b) throws Exception
	{
		return schemaReader.getTables(catName, a, b, new String[] { "VIEW" });
	}

	public ColumnInfo[] getColumns(String catName, String schema, String table) throws Exception
	{
		return schemaReader.getColumns(catName, schema, table, (String)null);
	}

	public KeyInfo[] getKeys(String a, String b, String c) throws Exception
	{
		return schemaReader.getKeys(a, b, c);
	}

	public RoutineInfo[] getRoutines(String catName, String routinePattern) throws Exception
	{
		return schemaReader.getRoutines(catName, routinePattern, null);
	}

	public RowCursor executeQuery(QueryRequest rq, FetchOptions cf, int offs) throws Exception
	{
		// Queries on DUAL, or of no table, skip rewriting and the driver and return one generated row.
		if (PlatformInfo.equal("DUAL", rq.getQuery().getTableName()) || rq.getRoot() instanceof SelectStatement && ((SelectStatement) rq.getRoot()).getFrom() == null) {
			DualTableQuery dualQuery = new DualTableQuery();
	    	dualQuery.setContext((ServiceContext)driver);
			dualQuery.setQuery(rq);
			// Exactly one row is produced, as for a DUAL select.
			dualQuery.setRowCount(1);
			dualQuery.run();
		
			return dualQuery.getCursor();
		}
		
		{
		// Pass the query through the chain of rewriters.
		{
			// Each stage wraps the one before it; FinalRewriter is outermost and runs the chain
			// over the request.
			InitialRewriter initialStage = new InitialRewriter(null);

			DriverQueryRewriter driverStage = new DriverQueryRewriter(initialStage, driver);

			MetadataQueryRewriter metadataStage = new MetadataQueryRewriter(driverStage, metadataHandler);

			IntermediateRewriter intermediateStage = new IntermediateRewriter(metadataStage);

			PreFinalRewriter preFinalStage = new PreFinalRewriter(intermediateStage);

			BaseVisitor handler = new FinalRewriter(preFinalStage);
			handler.setLogger(listener);
			handler.setName(name);

			handler.process(rq);

			// Logs the rewritten statement, formatted, at level 2 when a log is present.
			if (listener != null)
				listener.log(2, name, "The optimized query [" + SqlFormatter.format(new SqlWriter().write(rq.getRoot()) + "]"));
		}
		}
		
		ExecutionContext ec = connection.prepare(new QueryCommand(rq, 1));
		try {
		return connection.execute(ec, cf, offs);
		}
		finally {
			// Runs the execution context after execute returns or throws.
			if (ec != null) ec.run();
		}
	}

	public int executeUpdate(QueryRequest rq, FetchOptions cf) throws Exception
	{
		// Always reports 0 rows, and the request is not run.
		return 0;
	}

	public RowCursor executeSql(String q, FetchOptions cf) throws Exception
	{
		// Always returns null without running the SQL.
		return null;
	}

	public QueryRequest prepareQuery(QueryRequest q, FetchOptions cf) throws Exception
	{
		// Returns the request unchanged.
		return q;
	}

	public void addFunction(FunctionDefinition def)
	{
		driver.addFunction(def);
	}
}
