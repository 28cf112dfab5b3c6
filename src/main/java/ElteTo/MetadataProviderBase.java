package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a table catalogue read from Vault metadata: initialize sets the request up, the
 * request's rows come back to addVaultObject one object at a time, the tables the driver defines
 * itself (MetadataProvider.definedTables) follow, and each table collected in tables becomes one
 * output row.
 */
public abstract class MetadataProviderBase implements ActionCallback, WorkflowAction {

	protected WorkflowContext context;
	protected ServiceContext connectionInfo;
	/** The request: url and requesttype, with the settings the catalogue reads (baseurl, usedisplaynames, usesimplenames). */
	protected DataRow requestProperties;
	protected RestOperationHandler responseHandler = new VaultResponseHandler();
	protected String requestType = "GET";
	/** The path of the answer whose elements are the objects. */
	protected String repeatElementPath;
	/** The Vault's address, which the objects' metadata URLs are relative to. */
	protected String metadataUrlPrefix;
	protected final List<TableDefinition> tables = new ArrayList<>();

	public abstract void initialize() throws SqlException;

	public abstract void addVaultObject(VaultObject obj) throws SqlException;

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		this.context = context;
		this.connectionInfo = context.getConnection();
		this.metadataUrlPrefix = context.getString("URL");
		this.requestProperties = context.createRequest();
		// These settings are copied before initialize() so that subclasses can read them there.
		for (String name : new String[] {"baseurl", "usedisplaynames", "usesimplenames"}) {
			requestProperties.set(name, context.getString(name));
		}
		initialize();
		// initialize() must set repeatElementPath, because it is read only after that call.
		requestProperties.set("repeatelementxpath", repeatElementPath);
		// The response rows reach addVaultObject through processRow during this call, so Vault
		// tables precede the defined ones in the output.
		context.execute(responseHandler, requestProperties, this);
		for (java.util.Iterator<java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode>> it = MetadataProvider.definedTables().fields(); it.hasNext();) {
			java.util.Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> defined = it.next();
			TableDefinition table = new TableDefinition(defined.getKey());
			table.setDescription(defined.getValue().path("description").asText());
			// Defined tables take the connection's catalog and schema.
			table.setCatalog(connectionInfo.getCatalog());
			table.setSchema(connectionInfo.getSchema());
			defined.getValue().path("properties").fields().forEachRemaining(p -> table.setProperty(p.getKey(), p.getValue().asText()));
			tables.add(table);
		}
		// Outputs are set column by column, then addRow commits one row per table.
		for (TableDefinition table : tables) {
			DataRow row = table.toRow();
			for (String name : row.names()) {
				context.setOutput(name, row.get(name));
			}
			context.addRow();
		}
	}

	@Override
	public void processRow(DataRow row) throws SqlException {
		addVaultObject(new VaultObject(row));
	}

	@Override
	public String getName() {
		return "SYSTABLES";
	}
}
