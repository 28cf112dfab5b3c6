/*
 * Builds the list of tables exposed over a remote object metadata API. initialize has to run
 * first: it seeds usedNames with the reserved table names, reads naming options and the base URL,
 * points the request at the object metadata listing, and adds the fixed built-in tables and, when
 * enabled, the configuration component tables. addVaultObject then turns each object description
 * into a TableDefinition. Every table name is stored lowercased in usedNames, and names picked
 * through makeUnique are checked against that set, so later tables avoid names already taken.
 */
package ElteTo;

import java.util.HashSet;
import java.util.List;

public class VaultObjectTableProvider extends MetadataProviderBase
{
	/**
	 * Shared by every table source in this class; entries are always lowercase.
	 */
	private final HashSet<String> usedNames = new HashSet();
	private String tableOwner;
	private String catalogName;
	private boolean useDisplayNames;
	private boolean useSimpleNames;
	private String baseUrl;

	@Override
	public void initialize()
			throws SqlException
	{
		for (String tableName : ReservedTables.names)
		{
			this.usedNames.add(PlatformInfo.toLowerCase(tableName));
		}

		// Display names default to on and simple names to off when the request properties lack
		// these keys.
		this.useDisplayNames = PlatformInfo.toBoolean(this.requestProperties
				.get("usedisplaynames"), true);
		this.useSimpleNames = PlatformInfo.toBoolean(this.requestProperties
				.get("usesimplenames"), false);

		// Schema and catalog come from the connection and are stamped on every table built here.
		this.tableOwner = this.connectionInfo.getSchema();
		this.catalogName = this.connectionInfo.getCatalog();
		// baseUrl prefixes the object listing URL and the metadata URLs of built-in and component
		// tables.
		this.baseUrl = this.requestProperties
				.get("baseurl");

		((VaultResponseHandler)this.responseHandler).setVaultMode(true);

		this.requestProperties.set("url", this.baseUrl + "/metadata/vobjects");
		// Set from the inherited requestType.
		this.requestProperties.set("requesttype", this.requestType);

		// Selects the objects array of the listing response as the repeating element.
		this.repeatElementPath = "/json/objects";

		// Built-ins go in before components, so a component name clashing with a built-in is made
		// unique around it rather than the reverse.
		addBuiltInTables();

		// This switch is read from the connection properties, not the request properties, and
		// defaults to false.
		if (PlatformInfo.toBoolean(this.connectionInfo
				.getProperty("includeconfigurationcomponents"), false)) {
			addComponentTables();
		}
	}

	@Override
	public void addVaultObject(VaultObject obj)
			throws SqlException
	{
		// name is the internal name, label_plural the display name, and source decides
		// IsStandardTable.
		String name = obj.getValue("name");
		String displayName = obj.getValue("label_plural");
		String objectType = obj.getValue("source");
		String tableName = uniqueTableName(displayName, name);
		// Recorded right away, so the next object cannot be given the same name.
		this.usedNames.add(PlatformInfo.toLowerCase(tableName));

		TableDefinition table = new TableDefinition(tableName);
		// metadataUrlPrefix plus the object's url gives its metadata URL, while the bare url is
		// its endpoint.
		table.setProperty("other:metadataurl", this.metadataUrlPrefix + obj.getValue("url"));

		table.setProperty("other:endpoint", obj.getValue("url"));
		// The deleted-records endpoint is built from the internal name, not the table name.
		table.setProperty("other:getdeletedendpoint", "/objects/deletions/vobjects/" + name);
		table.setProperty("other:internalname", name);
		table.setProperty("other:isvaultobject", "true");
		table.setProperty("other:queryable", "true");

		table.setProperty("other:metadatarepeatelement", "/json/object/fields");
		table.setProperty("other:repeatelement", "/json/data");

		// Tables QueryUtils reports as system become read-only views; others are writable, with
		// TableType left unset.
		if (QueryUtils.isSystemTable(name))
		{
			table.setProperty("TableType", "VIEW");
			table.setProperty("IsInsertable", "false");
			table.setProperty("IsUpdateable", "false");
			table.setProperty("IsDeletable", "false");
		}
		else
		{
			table.setProperty("IsInsertable", "true");
			table.setProperty("IsUpdateable", "true");
			table.setProperty("IsDeletable", "true");
		}

		// Only Standard or System sources count as standard.
		if ((PlatformInfo.equalsText(objectType, "Standard")) ||
				(PlatformInfo.equalsText(objectType, "System")))
		{
			table.setProperty("IsStandardTable", "true");
		}
		else
		{
			table.setProperty("IsStandardTable", "false");
		}

		table.setCatalog(this.catalogName);
		table.setSchema(this.tableOwner);
		// The description holds the internal name.
		table.setDescription(name);

		this.tables.add(table);
	}

	// Picks the display or internal name and makes it unique among the names already used.
	private String uniqueTableName(String name, String qualifier)
	{
		String chosenName;
		if (this.useDisplayNames)
		{
			String tableName = name;

			// Spaces are stripped and toIdentifier applied only when the label has one; e.g. Study
			// Sites becomes StudySites before identifier conversion, while Sites is used
			// unchanged.
			if (PlatformInfo.contains(tableName, " ", true))
			{
				tableName = PlatformInfo.toIdentifier(PlatformInfo.replace(tableName, " ", ""));
			}

			chosenName = tableName;
		}
		else
		{
			// Without display names the internal name is used.
			chosenName = qualifier;
		}

		// Simple-name conversion runs before makeUnique, so uniqueness is checked on the final
		// form.
		return PlatformInfo.makeUnique(this.usedNames, this.useSimpleNames ? PlatformInfo.toSimpleName(chosenName) : chosenName, true);
	}

	/**
	 * Adds eight fixed tables: users, Documents, DocumentVersions, BinderVersions,
	 * DocumentTemplates, Binders, LegacyWorkflows and Groups. Their names bypass makeUnique and go
	 * straight into usedNames, so they keep their exact names and later tables must avoid them.
	 */
	private void addBuiltInTables()
	{
		// users is the only built-in whose table name depends on useDisplayNames; its internal
		// name stays users.
		String tableName = this.useDisplayNames ? "LegacyUsers" : "users";
		TableDefinition table = new TableDefinition(tableName);
		this.usedNames.add(PlatformInfo.toLowerCase(tableName));

		table.setProperty("other:queryable", "true");
		table.setProperty("other:internalname", "users");
		table.setProperty("other:endpoint", "/objects/users");
		// Braced segments such as {id} are placeholders in the single-row endpoint template.
		table.setProperty("other:selectsingleendpoint", "/objects/users/{id}");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/users");

		table.setProperty("other:metadatarepeatelement", "/json/properties");
		table.setProperty("other:repeatelement", "/json/users/user");

		// users is a read-only view marked standard.
		table.setProperty("TableType", "VIEW");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpdateable", "false");
		table.setProperty("IsDeletable", "false");
		table.setProperty("IsStandardTable", "true");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);

		table = new TableDefinition("Documents");
		this.usedNames.add("documents");

		table.setDescription("Retrieve all standard and custom document fields and field properties");
		table.setProperty("other:queryable", "true");
		// Documents, DocumentVersions, Binders and BinderVersions share the /query endpoint, the
		// deletions endpoint, the document properties metadata URL and the same repeat elements;
		// internalname tells them apart.
		table.setProperty("other:internalname", "documents");
		table.setProperty("other:endpoint", "/query");
		table.setProperty("other:getdeletedendpoint", "/objects/deletions/documents");
		table.setProperty("other:selectsingleendpoint", "/objects/documents/{id}");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/documents/properties");

		table.setProperty("other:metadatarepeatelement", "/json/properties");
		table.setProperty("other:repeatelement", "/json/documents/document");
		table.setProperty("other:repeatelementsingle", "/json/document");

		// Documents can be updated and deleted, but not inserted or upserted.
		table.setProperty("TableType", "TABLE");
		table.setProperty("IsUpdateable", "true");
		table.setProperty("IsDeletable", "true");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpsertable", "false");
		table.setProperty("IsStandardTable", "true");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);

		// The name is recorded before the definition is built; nothing in between reads usedNames,
		// so this order is equivalent to adding it afterwards.
		this.usedNames.add("documentversions");

		table = new TableDefinition("DocumentVersions");

		table.setDescription("Retrieve all versions of a specific document.");
		table.setProperty("other:queryable", "true");
		table.setProperty("other:internalname", "documentVersions");
		table.setProperty("other:endpoint", "/query");
		table.setProperty("other:getdeletedendpoint", "/objects/deletions/documents");
		// Version rows are addressed by id plus major and minor version.
		table.setProperty("other:selectsingleendpoint", "/objects/documents/{id}/versions/{major_version}/{minor_version}");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/documents/properties");

		table.setProperty("other:metadatarepeatelement", "/json/properties");
		table.setProperty("other:repeatelement", "/json/documents/document");
		table.setProperty("other:repeatelementsingle", "/json/document");

		table.setProperty("TableType", "TABLE");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpdateable", "true");
		table.setProperty("IsDeletable", "true");
		table.setProperty("IsStandardTable", "true");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);

		this.usedNames.add("binderversions");

		table = new TableDefinition("BinderVersions");

		table.setDescription("Retrieve all versions of a specific Binder.");
		table.setProperty("other:queryable", "true");
		table.setProperty("other:internalname", "binderVersions");
		table.setProperty("other:endpoint", "/query");
		table.setProperty("other:getdeletedendpoint", "/objects/deletions/documents");
		table.setProperty("other:selectsingleendpoint", "/objects/binders/{id}/versions/{major_version}/{minor_version}");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/documents/properties");

		table.setProperty("other:metadatarepeatelement", "/json/properties");
		table.setProperty("other:repeatelement", "/json/documents/document");
		table.setProperty("other:repeatelementsingle", "/json/document");

		// Unlike DocumentVersions, BinderVersions is a read-only view.
		table.setProperty("TableType", "VIEW");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpdateable", "false");
		table.setProperty("IsDeletable", "false");
		table.setProperty("IsStandardTable", "true");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);

		// DocumentTemplates sets no queryable property and reads both rows and metadata from
		// /json/data.
		this.usedNames.add("documenttemplates");
		table = new TableDefinition("DocumentTemplates");
		table.setDescription("Retrieve all document templates.");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/documents/templates");
		table.setProperty("other:endpoint", "/objects/documents/templates");
		table.setProperty("other:repeatelement", "/json/data");
		table.setProperty("other:metadatarepeatelement", "/json/data");

		table.setProperty("TableType", "VIEW");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpdateable", "false");
		table.setProperty("IsDeletable", "false");
		table.setProperty("IsStandardTable", "true");
		table.setProperty("other:internalname", "documenttemplates");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);

		this.usedNames.add("binders");

		table = new TableDefinition("Binders");

		table.setDescription("Retrieve all Binders.");
		table.setProperty("other:queryable", "true");
		table.setProperty("other:internalname", "binders");
		table.setProperty("other:endpoint", "/query");
		table.setProperty("other:getdeletedendpoint", "/objects/deletions/documents");
		table.setProperty("other:selectsingleendpoint", "/objects/binders/{id}");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/documents/properties");

		table.setProperty("other:metadatarepeatelement", "/json/properties");
		table.setProperty("other:repeatelement", "/json/documents/document");
		table.setProperty("other:repeatelementsingle", "/json/document");

		table.setProperty("TableType", "TABLE");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpdateable", "true");
		table.setProperty("IsDeletable", "true");
		table.setProperty("IsStandardTable", "true");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);

		this.usedNames.add("legacyworkflows");

		// LegacyWorkflows uses internal name workflows, is marked isvaultobject, and sets no row
		// repeat element.
		table = new TableDefinition("LegacyWorkflows");
		table.setDescription("Retrieve all current, cancelled, and completed workflow instances for a specific object record or all workflows available to a particular workflow participant.");
		table.setProperty("other:queryable", "true");
		table.setProperty("other:internalname", "workflows");
		table.setProperty("other:endpoint", "/query");
		table.setProperty("other:isvaultobject", "true");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/workflows");

		table.setProperty("other:metadatarepeatelement", "/json/properties");
		table.setProperty("TableType", "VIEW");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpdateable", "false");
		table.setProperty("IsDeletable", "false");
		table.setProperty("IsStandardTable", "true");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);

		this.usedNames.add("groups");
		table = new TableDefinition("Groups");
		table.setDescription("Retrieve all groups except Auto Managed groups.");
		// Groups is the only built-in marked not queryable.
		table.setProperty("other:queryable", "false");
		table.setProperty("other:internalname", "groups");
		table.setProperty("other:endpoint", "/objects/groups");
		table.setProperty("other:selectsingleendpoint", "/objects/groups/{id}");
		table.setProperty("other:metadataurl", this.baseUrl + "/metadata/objects/groups");

		table.setProperty("other:metadatarepeatelement", "/json/properties");
		table.setProperty("other:repeatelement", "/json/groups/group");

		table.setProperty("TableType", "VIEW");
		table.setProperty("IsInsertable", "false");
		table.setProperty("IsUpdateable", "false");
		table.setProperty("IsDeletable", "false");
		table.setProperty("IsStandardTable", "true");

		table.setSchema(this.tableOwner);
		table.setCatalog(this.catalogName);

		this.tables.add(table);
	}

	/**
	 * Adds one read-only view per registry entry; each name is simplified when configured, made
	 * unique against every name so far, and recorded before the next entry.
	 */
	private void addComponentTables()
			throws SqlException
	{
		List<String[]> configComponents = ComponentRegistry.getEntries();
		for (String[] component : configComponents)
		{
			// Entries are string arrays read through the ComponentRegistry index constants.
			String tableName = component[ComponentRegistry.INDEX_NAME];

			if (this.useSimpleNames)
			{
				tableName = PlatformInfo.toSimpleName(tableName);
			}
			String uniqueTableName = PlatformInfo.makeUnique(this.usedNames, tableName, true);
			this.usedNames.add(PlatformInfo.toLowerCase(uniqueTableName));

			// The sub-component flag defaults to false.
			boolean isSubComponent = PlatformInfo.toBoolean(component[ComponentRegistry.INDEX_IS_SUBCOMPONENT], false);
			String repeatElement = component[ComponentRegistry.INDEX_PROPERTY];
			String subComponentCategory = component[ComponentRegistry.INDEX_PARENT];
			String metadataUrl = this.baseUrl + component[ComponentRegistry.INDEX_METADATA_PATH];
			String endpoint = component[ComponentRegistry.INDEX_CONFIGURATION_PATH];
			// Sub-components read their metadata from the sub_components list; top-level components
			// read it from attributes.
			String metadataRepeatElement = isSubComponent ? "/json/data/sub_components" : "/json/data/attributes";

			TableDefinition table = new TableDefinition(uniqueTableName);

			table.setProperty("other:iscomponent", "true");
			table.setProperty("other:metadataurl", metadataUrl);
			table.setProperty("other:endpoint", endpoint);
			// The internal name is the unique table name lowercased with the default-locale
			// toLowerCase.
			table.setProperty("other:internalname", uniqueTableName.toLowerCase());

			table.setProperty("other:metadatarepeatelement", metadataRepeatElement);
			// Rows come from the entry's property under /json/data; e.g. property items gives
			// /json/data/items.
			table.setProperty("other:repeatelement", "/json/data/" + repeatElement);

			table.setProperty("TableType", "VIEW");
			table.setProperty("IsUpsertable", "false");
			table.setProperty("IsUpdateable", "false");
			table.setProperty("IsInsertable", "false");
			table.setProperty("IsDeletable", "false");

			// Only sub-components record their parent category.
			if (isSubComponent == true)
			{
				table.setProperty("other:issubcomponent", "true");
				table.setProperty("other:parentcomponent", subComponentCategory);
			}

			table.setProperty("IsStandardTable", "true");
			table.setCatalog(this.catalogName);
			table.setSchema(this.tableOwner);
			// The description is the unique table name.
			table.setDescription(uniqueTableName);

			this.tables.add(table);
		}
	}
}
