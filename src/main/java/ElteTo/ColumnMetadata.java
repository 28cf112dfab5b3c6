/*
 * Translates one field's attribute row at a time into column schema properties, writing each
 * result through setProperty on the WorkflowContext held in the connection field. The constructor
 * fixes the naming options and takes catalog, schema and type information from its ServiceContext
 * argument. The queryable, insertable, updateable and read-only setters and setCurrentName feed
 * values that describeColumn reads, so they take effect only for later calls. seenNames persists
 * across describeColumn calls, so every label issued by one instance is checked against the
 * earlier ones.
 */
package ElteTo;

import java.util.HashSet;

public class ColumnMetadata {
	private final WorkflowContext connection;
	private final boolean useDisplayNames;
	private final boolean useSimpleNames;
	private final boolean localizedNames;
	private final String localizedPrefix;
	private final String baseSchema;
	private final String baseCatalog;
	private final TypeInfo typeMapper;
	/**
	 * Labels already issued by this instance, passed to makeUnique with each new candidate label.
	 */
	private final HashSet<String> seenNames = new HashSet<>();
	private final String tableName;
	private final HashSet<String> reservedNames;
	private boolean alwaysQueryable = false;
	private boolean queryable = false;
	private boolean readOnly = false;
	private boolean insertable = false;
	private boolean updateable = false;
	/**
	 * Object name from setCurrentName; describeColumn compares it with specific object names to
	 * relax the mandatory flag.
	 */
	private String currentName;

	public void setQueryable(boolean val) {
		queryable = val;
	}

	public void setAlwaysQueryable(boolean val) {
		alwaysQueryable = val;
	}

	public void setReadOnly(boolean val) {
		readOnly = val;
	}

	public void setInsertable(boolean val) {
		insertable = val;
	}

	public void setUpdateable(boolean val) {
		updateable = val;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isLocalizedNames() {
		return localizedNames;
	}

	public ColumnMetadata(WorkflowContext containingResultSet, DataRow attributes, ServiceContext connection)
			throws SqlException {
		// The field named connection receives the result-set context that every property is
		// written to; the parameter of the same name supplies only the catalog, schema and type
		// information below.
		this.connection = containingResultSet;
		useDisplayNames = PlatformInfo.toBoolean(attributes.get("usedisplaynames"), true);
		useSimpleNames = PlatformInfo.toBoolean(attributes.get("usesimplenames"), false);
		// The prefix is 21 characters before the locale is appended, so locale "fr" gives the
		// lookup key localized_data.label.fr, while an absent locale leaves the length at 21 and
		// makes localizedNames false.
		localizedPrefix = "localized_data.label." + PlatformInfo.coalesce(attributes.get("columnnameslocale"), "");
		localizedNames = useDisplayNames && localizedPrefix.length() > 21;
		baseCatalog = connection.getCatalog();
		baseSchema = connection.getSchema();
		tableName = attributes.get("TableName");
		typeMapper = connection.getTypeInfo();
		reservedNames = new HashSet<>();
		initReservedNames();
	}

	public void describeColumn(DataRow attributes) throws SqlException {
		String fieldSource = PlatformInfo.coalesce(attributes.get("source"), "");
		// A field counts as standard when flagged as a system attribute or when its source is
		// system or standard, ignoring case.
		boolean isSystemField = PlatformInfo.toBoolean(attributes.get("systemAttribute"), false)
				|| PlatformInfo.equalsIgnoreCase(fieldSource, "system") || PlatformInfo.equalsIgnoreCase(fieldSource, "standard");
		boolean isMandatory = PlatformInfo.toBoolean(attributes.get("required"), false);
		// Fields the server can fill on insert, through system naming, a start number, sequential
		// naming, a default or a formula, are not reported as mandatory.
		boolean hasAutoInsert = PlatformInfo.toBoolean(attributes.get("system_managed_name"), false)
				|| !PlatformInfo.isEmpty(attributes.get("start_number"))
				|| PlatformInfo.toBoolean(attributes.get("sequential_naming"), false)
				|| !PlatformInfo.isEmpty(attributes.get("default_value"))
				|| !PlatformInfo.isEmpty(attributes.get("formula"));
		if (hasAutoInsert) {
			isMandatory = false;
		}
		String displayName;
		// Display name precedence: the localized label when enabled and present, then the label
		// when display names are on, then the raw name.
		if (localizedNames && !PlatformInfo.isEmpty(attributes.get(localizedPrefix))) {
			displayName = attributes.get(localizedPrefix);
		} else if (useDisplayNames && !PlatformInfo.isEmpty(attributes.get("label"))) {
			displayName = attributes.get("label");
		} else {
			displayName = attributes.get("name");
		}
		String internalFieldName = attributes.get("name").toLowerCase();
		// With simple names on, the display name goes through toSimpleName before being checked
		// against earlier labels.
		String columnLabel = PlatformInfo.makeUnique(seenNames, useSimpleNames ? PlatformInfo.toSimpleName(displayName) : displayName,
				true);
		boolean isImplicitKey;
		// A column labelled id with type id becomes the key, except on the two version tables; on
		// Groups, Documents, Binders and one user table, whose name depends on useDisplayNames, it
		// is also a path parameter.
		if (PlatformInfo.equalsIgnoreCase("id", columnLabel) && PlatformInfo.equalsIgnoreCase("id", attributes.get("type"))
				&& !PlatformInfo.equalsIgnoreCase(tableName, "DocumentVersions")
				&& !PlatformInfo.equalsIgnoreCase(tableName, "BinderVersions")) {
			isImplicitKey = true;
			connection.setProperty("IsKey", "true");
			if (PlatformInfo.equalsIgnoreCase(tableName, "Groups") || PlatformInfo.equalsIgnoreCase(tableName, "Documents")
					|| PlatformInfo.equalsIgnoreCase(tableName, "Binders")
					|| PlatformInfo.equalsIgnoreCase(tableName, useDisplayNames ? "LegacyUsers" : "users")) {
				connection.setProperty("other:ispathparameter", "true");
			}
		} else {
			isImplicitKey = false;
		}
		// On the version tables the key and path parameter is version_id, matched on the
		// lowercased internal name rather than the label.
		if (PlatformInfo.equalsIgnoreCase("version_id", internalFieldName) && (PlatformInfo.equalsIgnoreCase(tableName, "DocumentVersions")
				|| PlatformInfo.equalsIgnoreCase(tableName, "BinderVersions"))) {
			isImplicitKey = true;
			connection.setProperty("IsKey", "true");
			connection.setProperty("other:ispathparameter", "true");
		}
		int vaultType = QueryUtils.mapColumnType(attributes.get("type"), attributes.get("scale"), attributes.get("subtype"));
		int standardSize = typeMapper.getColumnSize(vaultType);
		// max_length overrides the type's standard size, which is passed as the fallback;
		// ColumnSize reports the larger of the two, so a declared 10 on a type of standard size
		// 255 still reports 255.
		int declaredSize = PlatformInfo.parseInt(attributes.get("max_length"), standardSize);
		// The instance-wide readOnly flag makes every field read-only; otherwise a field is
		// writable unless its editable attribute is false, since that attribute defaults to true.
		boolean readOnlyField = readOnly || !PlatformInfo.toBoolean(
				attributes.get("editable"), true);
		boolean isEvaluatedField = !PlatformInfo.isEmpty(attributes.get("formula"));
		boolean hasUniqueValues = PlatformInfo.toBoolean(attributes.get("unique"), false)
				|| isImplicitKey;
		connection.setProperty("TableName", tableName);
		connection.setProperty("ColumnName", columnLabel);
		connection.setProperty("DataTypeName", DataTypeMapper.normalizeName(vaultType));
		connection.setProperty("NumericPrecision", PlatformInfo.toText(typeMapper.getPrecision(vaultType)));
		connection.setProperty("ColumnSize", PlatformInfo.toText(Math.max(declaredSize, standardSize)));
		connection.setProperty("NumericScale", PlatformInfo.coalesce(attributes.get("scale"),
				PlatformInfo.toText(typeMapper.getScale(vaultType))));
		// The actual name of the metadata field, not the display label.
		connection.setProperty("other:internalname", attributes.get("name"));
		connection.setProperty("BaseSchemaName", baseSchema);
		connection.setProperty("BaseCatalogName", baseCatalog);
		connection.setProperty("Description", attributes.get("name"));
		connection.setProperty("IsReadOnly", PlatformInfo.toText(readOnlyField));
		// Insertable and updateable each need both the instance flag and a writable field.
		connection.setProperty("IsInsertable", PlatformInfo.toText(!readOnlyField && insertable));
		connection.setProperty("IsUpdateable", PlatformInfo.toText(!readOnlyField && updateable));
		connection.setProperty("other:hasUniqueValue", PlatformInfo.toText(hasUniqueValues));
		// These overrides run after the auto-insert clearing, so status__v becomes mandatory
		// whenever the status attribute is empty, even when it has a default or formula.
		if (PlatformInfo.equalsIgnoreCase(internalFieldName, "status__v")) {
			isMandatory = PlatformInfo.isEmpty(attributes.get("status"));
		}
		// Two object-specific fields, matched through currentName, are not reported as mandatory.
		if (PlatformInfo.equalsIgnoreCase(currentName, "monitoring_rule__v") && PlatformInfo.equalsIgnoreCase(internalFieldName, "field_set__v")) {
			isMandatory = false;
		}
		if (PlatformInfo.equalsIgnoreCase(currentName, "xml_element__v") && PlatformInfo.equalsIgnoreCase(internalFieldName, "element_name__v")) {
			isMandatory = false;
		}
		// IsNullable is written only for reserved names and key columns; for any other field this
		// call sets no IsNullable value.
		if (reservedNames.contains(internalFieldName.toLowerCase()) || isImplicitKey) {
			connection.setProperty("IsNullable", "false");
		}
		connection.setProperty("IsStandardColumn", isSystemField ? "true" : "false");
		// other:isinsertrequired carries the raw mandatory flag, while IsRequired also needs the
		// instance to be insertable and the field writable.
		connection.setProperty("other:isinsertrequired", PlatformInfo.toText(isMandatory));
		connection.setProperty("IsRequired",
				PlatformInfo.toText(isMandatory && insertable && !readOnlyField));
		connection.setProperty("other:isformulafield", PlatformInfo.toText(isEvaluatedField));
		// alwaysQueryable wins outright; otherwise both the instance queryable flag and the
		// field's queryable attribute, which defaults to false, must be true.
		boolean isAccessible = (alwaysQueryable || (this.queryable
				&& PlatformInfo.toBoolean(attributes.get("queryable"), false)));
		connection.setProperty("other:queryable", PlatformInfo.toText(isAccessible));
	}

	/**
	 * Lowercase internal names of status and date fields that describeColumn reports as not
	 * nullable; the field name is lowercased before the lookup.
	 */
	private void initReservedNames() {
		reservedNames.add("status__v");
		reservedNames.add("binder_last_autofiled_date__v");
		reservedNames.add("component_modified_date__sys");
		reservedNames.add("created_date__v");
		reservedNames.add("createddate");
		reservedNames.add("document_creation_date__v");
		reservedNames.add("file_created_date__v");
		reservedNames.add("file_modified_date__v");
		reservedNames.add("first_assigned_date__v");
		reservedNames.add("modified_date__v");
		reservedNames.add("task_last_modified_date__v");
		reservedNames.add("version_creation_date__v");
		reservedNames.add("version_modified_date__v");
	}

	public void setCurrentName(String name) {
		currentName = name;
	}
}
