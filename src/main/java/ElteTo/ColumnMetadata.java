package ElteTo;

import java.util.HashSet;

/**
 * Writes one column's metadata properties onto the containing context per describeColumn call.
 * seenNames is shared by every column described through one instance, so labels stay unique across
 * the table.
 */
public class ColumnMetadata {
	private final WorkflowContext connection;
	private final boolean useDisplayNames;
	private final boolean useSimpleNames;
	private final boolean localizedNames;
	private final String localizedPrefix;
	private final String baseSchema;
	private final String baseCatalog;
	private final PlatformInfo typeMapper;
	private final HashSet<String> seenNames = new HashSet<>();
	private final String tableName;
	private final HashSet<String> reservedNames;
	private boolean alwaysQueryable = false;
	private boolean queryable = false;
	private boolean readOnly = false;
	private boolean insertable = false;
	private boolean updateable = false;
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

	public ColumnMetadata(WorkflowContext containingResultSet, AttributeSet attributes, ServiceContext connection)
			throws SqlException {
		this.connection = containingResultSet;
		useDisplayNames = TextUtil.parseBoolean(attributes.get("usedisplaynames"), true);
		useSimpleNames = TextUtil.parseBoolean(attributes.get("usesimplenames"), false);
		// The fixed prefix is 21 characters long. When columnnameslocale is empty, the prefix
		// stays at 21, so localizedNames is false. For "en", the key is "localized_data.label.en",
		// which is 23 characters, so localizedNames is true.
		localizedPrefix = "localized_data.label." + TextUtil.defaultIfEmpty(attributes.get("columnnameslocale"), "");
		localizedNames = useDisplayNames && localizedPrefix.length() > 21;
		baseCatalog = connection.getCatalog();
		baseSchema = connection.getSchema();
		tableName = attributes.get("TableName");
		typeMapper = connection.getTypeInfo();
		reservedNames = new HashSet<>();
		initReservedNames();
	}

	public void describeColumn(AttributeSet attributes) throws SqlException {
		String fieldSource = TextUtil.defaultIfEmpty(attributes.get("source"), "");
		boolean isSystemField = TextUtil.parseBoolean(attributes.get("systemAttribute"), false)
				|| TextUtil.equalsIgnoreCase(fieldSource, "system") || TextUtil.equalsIgnoreCase(fieldSource, "standard");
		boolean isMandatory = TextUtil.parseBoolean(attributes.get("required"), false);
		boolean hasAutoInsert = TextUtil.parseBoolean(attributes.get("system_managed_name"), false)
				|| !TextUtil.isEmpty(attributes.get("start_number"))
				|| TextUtil.parseBoolean(attributes.get("sequential_naming"), false)
				|| !TextUtil.isEmpty(attributes.get("default_value"))
				|| !TextUtil.isEmpty(attributes.get("formula"));
		// Fields the server fills in (generated names, sequences, defaults, formulas) are never
		// reported as mandatory on insert. The status__v rule below can still override this.
		if (hasAutoInsert) {
			isMandatory = false;
		}
		String displayName;
		// The label is chosen in this order: the localized label, then the plain label (only when
		// display names are on), then the field name.
		if (localizedNames && !TextUtil.isEmpty(attributes.get(localizedPrefix))) {
			displayName = attributes.get(localizedPrefix);
		} else if (useDisplayNames && !TextUtil.isEmpty(attributes.get("label"))) {
			displayName = attributes.get("label");
		} else {
			displayName = attributes.get("name");
		}
		// This requires a "name" attribute; a null name throws here.
		String internalFieldName = attributes.get("name").toLowerCase();
		// Checked against seenNames, so a label repeated within this table is made distinct.
		String columnLabel = TextUtil.uniqueName(seenNames, useSimpleNames ? TextUtil.simplifyName(displayName) : displayName,
				true);
		boolean isImplicitKey;
		// An "id" column of type id becomes the implicit key, except in the version tables, which
		// are keyed by version_id below.
		if (TextUtil.equalsIgnoreCase("id", columnLabel) && TextUtil.equalsIgnoreCase("id", attributes.get("type"))
				&& !TextUtil.equalsIgnoreCase(tableName, "DocumentVersions")
				&& !TextUtil.equalsIgnoreCase(tableName, "BinderVersions")) {
			isImplicitKey = true;
			connection.setProperty("IsKey", "true");
			// The users table is matched under a different name depending on useDisplayNames.
			if (TextUtil.equalsIgnoreCase(tableName, "Groups") || TextUtil.equalsIgnoreCase(tableName, "Documents")
					|| TextUtil.equalsIgnoreCase(tableName, "Binders")
					|| TextUtil.equalsIgnoreCase(tableName, useDisplayNames ? "LegacyUsers" : "users")) {
				connection.setProperty("other:ispathparameter", "true");
			}
		} else {
			isImplicitKey = false;
		}
		if (TextUtil.equalsIgnoreCase("version_id", columnLabel) && (TextUtil.equalsIgnoreCase(tableName, "DocumentVersions")
				|| TextUtil.equalsIgnoreCase(tableName, "BinderVersions"))) {
			isImplicitKey = true;
			connection.setProperty("IsKey", "true");
			connection.setProperty("other:ispathparameter", "true");
		}
		int vaultType = QueryUtils.mapColumnType(attributes.get("type"), attributes.get("scale"), attributes.get("subtype"));
		int standardSize = typeMapper.getColumnSize(vaultType);
		// When max_length is missing, the type's standard size is used. ColumnSize reports the
		// larger of the two, so a declared 10 against a standard 255 still gives 255.
		int declaredSize = TextUtil.parseInt(attributes.get("max_length"), standardSize);
		// The instance-wide readOnly flag wins over the field. A field with no editable attribute
		// counts as editable.
		boolean readOnlyField = readOnly || !TextUtil.toBoolean(
				attributes.get("editable"), true);
		boolean isEvaluatedField = !TextUtil.isEmpty(attributes.get("formula"));
		boolean hasUniqueValues = TextUtil.parseBoolean(attributes.get("unique"), false)
				|| isImplicitKey;
		connection.setProperty("TableName", tableName);
		connection.setProperty("ColumnName", columnLabel);
		connection.setProperty("DataTypeName", SqlTypes.typeName(vaultType));
		connection.setProperty("NumericPrecision", TextUtil.intToString(typeMapper.getPrecision(vaultType)));
		connection.setProperty("ColumnSize", TextUtil.intToString(Math.max(declaredSize, standardSize)));
		connection.setProperty("NumericScale", TextUtil.defaultIfEmpty(attributes.get("scale"),
				TextUtil.intToString(typeMapper.getScale(vaultType))));
		// The actual name of the metadata field, not the display label.
		connection.setProperty("other:internalname", attributes.get("name"));
		connection.setProperty("BaseSchemaName", baseSchema);
		connection.setProperty("BaseCatalogName", baseCatalog);
		connection.setProperty("Description", attributes.get("name"));
		connection.setProperty("IsReadOnly", TextUtil.boolToString(readOnlyField));
		connection.setProperty("IsInsertable", TextUtil.boolToString(!readOnlyField && insertable));
		connection.setProperty("IsUpdateable", TextUtil.boolToString(!readOnlyField && updateable));
		connection.setProperty("other:hasUniqueValue", TextUtil.boolToString(hasUniqueValues));
		// status__v is mandatory only when the attribute set carries no status value. This
		// replaces the result of the auto-insert check.
		if (TextUtil.equalsIgnoreCase(internalFieldName, "status__v")) {
			isMandatory = TextUtil.isEmpty(attributes.get("status"));
		}
		// These two exceptions depend on setCurrentName being called before describeColumn.
		if (TextUtil.equalsIgnoreCase(currentName, "monitoring_rule__v") && TextUtil.equalsIgnoreCase(internalFieldName, "field_set__v")) {
			isMandatory = false;
		}
		if (TextUtil.equalsIgnoreCase(currentName, "xml_element__v") && TextUtil.equalsIgnoreCase(internalFieldName, "element_name__v")) {
			isMandatory = false;
		}
		// IsNullable is only ever set to "false" here. For other columns it is not written at all.
		if (reservedNames.contains(internalFieldName.toLowerCase()) || isImplicitKey) {
			connection.setProperty("IsNullable", "false");
		}
		connection.setProperty("IsStandardColumn", isSystemField ? "true" : "false");
		connection.setProperty("other:isinsertrequired", TextUtil.boolToString(isMandatory));
		// other:isinsertrequired reports the raw mandatory flag. IsRequired additionally needs the
		// column to be insertable and not read-only.
		connection.setProperty("IsRequired",
				TextUtil.boolToString(isMandatory && insertable && !readOnlyField));
		connection.setProperty("other:isformulafield", TextUtil.boolToString(isEvaluatedField));
		// alwaysQueryable overrides everything else. Otherwise both the instance flag and the
		// field's queryable attribute must be true, and a missing attribute counts as false.
		boolean isAccessible = (alwaysQueryable || (this.queryable
				&& TextUtil.parseBoolean(attributes.get("queryable"), false)));
		connection.setProperty("other:queryable", TextUtil.boolToString(isAccessible));
	}

	/**
	 * Membership is tested with the lowercased field name.
	 */
	private void initReservedNames() {
		reservedNames.add("status__v");
		reservedNames.add("binder_last_autofiled_date__v");
		reservedNames.add("component_modified_date__sys");
		reservedNames.add("created_date__v");
		reservedNames.add("CreatedDate");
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
