/*
 * Base for record formatters that turn Segment records into text and write formatted trailer
 * segments. Subclasses supply the keys array and implement the abstract format, write and lookup
 * operations. The trailer helpers here combine lookupType or a MessageDefinition with those
 * formatters, putting the row index in segment slot 0 and the formatted text in slot 1. Shared
 * state is one DelimiterSettings instance, which applySettings receives on construction and on
 * each reset, plus a namespace, vendor URL and enabled flag. Static helpers pad or escape field
 * text into a StringBuilder according to a FieldFormat alignment code.
 */
package ElteTo;

abstract class AbstractRecordFormatter extends TreeNodeBase {

	/**
	 * Segment names indexed by role; the key getters, matchers and trailer helpers read slots 0 to
	 * 5, so the array must hold at least six entries before any of them runs.
	 */
	protected String[] keys;
	/**
	 * One instance is kept for the object's life: setSettings copies into it with copyFrom rather
	 * than replacing the reference, so the object returned by getSettings stays current.
	 */
	private DelimiterSettings settings = new DelimiterSettings();
	private String namespace = "";
	private String vendorUrl;
	private boolean enabled;

	public AbstractRecordFormatter() {
		// applySettings is called here, before any subclass constructor body or subclass field
		// initializer has run.
		applySettings(settings);
		vendorUrl = "http://www.vendor.example";
		enabled = false;
	}

	/**
	 * Restores namespace, vendor URL and enabled to their starting values and reapplies the
	 * current settings; resetDefaults performs the same steps.
	 */
	public void resetState() {
		applySettings(settings);
		namespace = "";
		vendorUrl = "http://www.vendor.example";
		setEnabled(false);
	}

	public String[] getColumnNames() {
		return keys;
	}

	public String getNamespace() {
		return namespace;
	}

	protected void setSettings(DelimiterSettings config) {
		settings.copyFrom(config);
	}

	public DelimiterSettings getSettings() {
		return settings;
	}

	protected void setNamespaceInternal(String value) {
		namespace = value;
	}

	public String getVendorUrl() {
		return vendorUrl;
	}

	public void setVendorUrl(String value) {
		vendorUrl = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * Each matcher passes the key stored in its slot and the given name to NameMatcher, so
	 * matchesPrimaryKey uses keys[0] and matchesSenaryKey uses keys[5].
	 */
	public boolean matchesPrimaryKey(String key) {
		return NameMatcher.matches(getPrimaryKey(), key);
	}

	public boolean matchesSecondaryKey(String key) {
		return NameMatcher.matches(getSecondaryKey(), key);
	}

	public boolean matchesTertiaryKey(String key) {
		return NameMatcher.matches(getTertiaryKey(), key);
	}

	public boolean matchesQuaternaryKey(String key) {
		return NameMatcher.matches(getQuaternaryKey(), key);
	}

	public boolean matchesQuinaryKey(String key) {
		return NameMatcher.matches(getQuinaryKey(), key);
	}

	public boolean matchesSenaryKey(String key) {
		return NameMatcher.matches(getSenaryKey(), key);
	}

	public String getPrimaryKey() {
		return keys[0];
	}

	public String getSecondaryKey() {
		return keys[1];
	}

	public String getTertiaryKey() {
		return keys[2];
	}

	public String getQuaternaryKey() {
		return keys[3];
	}

	public String getQuinaryKey() {
		return keys[4];
	}

	public String getSenaryKey() {
		return keys[5];
	}

	public abstract int getType();

	public abstract void applySettings(DelimiterSettings settings);

	public abstract String formatValue(Segment record);

	public abstract String formatHeader(Segment record);

	public abstract String formatFooter(Segment record);

	public abstract String formatBody(Segment record);

	public abstract void writeValue(Segment output);

	public abstract Segment readRecord(IntRange dataRowIndex, String dataColumn) throws DnsException;

	public abstract SegmentDefinition lookupType(String path);

	public abstract String getName();

	public abstract void writeHeader(Segment output);

	public abstract void writeFooter(Segment output);

	public abstract void writeColumn(MessageDefinition columnRecord, String fieldName, Segment output);

	public abstract void writeBody(Segment output);

	// Defaults for methods derived classes might not need to override

	public void resetDefaults() {
		applySettings(settings);
		namespace = "";
		vendorUrl = "http://www.vendor.example";
		setEnabled(false);
	}

	/**
	 * Default plain rendering returns the record's value in slot 1, the slot the trailer helpers
	 * fill with formatted text.
	 */
	public String formatPlain(Segment record) {
		return record.getValue(1);
	}

	public boolean isNullable() {
		return true;
	}

	public boolean isQuoted() {
		return true;
	}

	public boolean isKeyed() {
		return true;
	}

	public boolean isIndexed() {
		return true;
	}

	public boolean isTyped() {
		return true;
	}

	public boolean isSkipped(Segment output) {
		return false;
	}

	public boolean includesValue() {
		return true;
	}

	public int getWidth() {
		return -1;
	}

	public AbstractRecordFormatter getParent() {
		return null;
	}

	// Convenience routines combining several output methods together
	public void writeInterchangeTrailer(Segment output, Segment columns,
			int rowIndex) {
		// Defines the output segment from the type lookupType finds for keys[5], then fills slot 0
		// with rowIndex and, when includesValue allows, slot 1 with the formatHeader text;
		// formatHeader runs even when its text is not stored.
		columns.define(lookupType(keys[5]));
		String value = formatHeader(output);
		columns.setValue(0, rowIndex);
		if (includesValue()) {
			columns.setValue(1, value);
		}
	}

	public void writeGroupTrailer(Segment output, Segment columns,
			int rowIndex) {
		// Same steps as the interchange trailer, but with keys[4] and formatFooter.
		columns.define(lookupType(keys[4]));
		String value = formatFooter(output);
		columns.setValue(0, rowIndex);
		if (includesValue()) {
			columns.setValue(1, value);
		}
	}

	public void writeMessageTrailer(MessageDefinition columnRecord, Segment output,
			Segment columns, int rowIndex) {
		// Prefers the type columnRecord resolves for keys[3]; when columnRecord is null or finds
		// nothing, the segment is defined by the bare name instead.
		SegmentDefinition type = null;
		if (columnRecord != null
				&& (type = columnRecord.findType(keys[3])) != null) {
			columns.define(type);
		} else {
			columns.define(keys[3]);
		}
		String value = formatBody(output);
		columns.setValue(0, rowIndex);
		if (includesValue()) {
			columns.setValue(1, value);
		}
	}

	// String padding utilities
	public static int paddingWidth(FieldFormat spec, String value) {
		// Zero or negative when the value is as long as or longer than the width; appendRepeated
		// then appends nothing, so long values are not truncated.
		return (spec.getWidth() - value.length());
	}

	public static void appendFormatted(FieldFormat spec, String value,
			DelimiterSettings settings, StringBuilder builder) {
		// Without a FieldFormat the value is only escaped through the delimiter settings, with no
		// padding.
		if (spec == null) {
			settings.appendEscaped(value, builder);
		} else {
			String fmtValue = value;
			switch (spec.getAlignment()) {
			// Alignment 1 appends the raw text and pads right with spaces; alignment 3 does the
			// same with escaped text, though the padding still counts the unescaped length.
			case 1:
				builder.append(fmtValue);
				appendRepeated(paddingWidth(spec, value), ' ', builder);
				break;
			case 3:
				settings.appendEscaped(fmtValue, builder);
				appendRepeated(paddingWidth(spec, value), ' ', builder);
				break;
			// Alignment 4 pads left with zeros, so width 5 and "42" give "00042"; with a leading
			// minus the sign is written first, then paddingWidth plus one zeros, then the digits
			// without the sign.
			case 4:
				if (fmtValue.startsWith("-")) {
					builder.append('-');
					String intValue = fmtValue.substring(1);
					appendRepeated(paddingWidth(spec, value) + 1, '0', builder);
					builder.append(intValue);
				} else {
					appendRepeated(paddingWidth(spec, value), '0', builder);
					builder.append(fmtValue);
				}
				break;
			// Any other alignment code appends the raw value with no padding or escaping.
			default:
				builder.append(fmtValue);
				break;
			}
		}
	}

	public static void appendRepeated(int count, char repeatedChar,
			StringBuilder builder) {
		// The post-decrement appends exactly count characters, and none for a zero or negative
		// count.
		while (count-- > 0) {
			builder.append(repeatedChar);
		}
	}
}
