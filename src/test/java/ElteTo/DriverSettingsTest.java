/*
 * Checks driver-level configuration helpers: ConfigSettings reading typed values from a settings
 * store, OptionSet and OptionBuilder for command-line style options, ProcedureInfo built from
 * metadata rows, and ParamBuilder turning values into a row of strings. Every input is built in
 * memory and each store comes from CursorsTest.settings, so no connection or outside resource is
 * involved.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.cli.Option;
import org.junit.jupiter.api.Test;

class DriverSettingsTest {

	/** A store over a map of property names; driver settings are kept under their names. */
	static SettingsStore store(Map<String, String> values) {
		// The copy turns an immutable Map.of argument into a mutable HashMap before it reaches
		// CursorsTest.settings.
		return CursorsTest.settings(new HashMap<>(values));
	}

	@Test
	void settingsAreReadOnceFromTheStore() throws Exception {
		// There is no QueryPassthrough key here: QueryPassthroughAlternativeName names the key
		// Passthrough, and its yes must read as true below.
		Map<String, Object> values = new HashMap<>(Map.of("Verbosity", "4", "QueryPassthroughAlternativeName", "Passthrough",
				"Passthrough", "yes", "UpperCaseIdentifiers", "true", "culture", "de_DE"));
		ConfigSettings s = new ConfigSettings(CursorsTest.settings(values));
		assertEquals(4, s.getVerbosity());
		assertTrue(s.isQueryPassthrough());
		assertFalse(s.isTelemetryDisabled());
		assertTrue(s.isUpperCaseIdentifiers());
		assertEquals(Locale.GERMANY, s.getCulture());
		// Changing the backing map after construction leaves getVerbosity at 4, so values are read
		// once when ConfigSettings is built, not on each call.
		values.put("Verbosity", "2");
		assertEquals(4, s.getVerbosity());

		// Unparseable values fall back: verbosity loud gives 1 and passthrough maybe gives false,
		// while DisableTelemetry 1 counts as true; the culture 1234 fails only when getCulture is
		// called.
		ConfigSettings bad = new ConfigSettings(store(Map.of("Verbosity", "loud", "QueryPassthrough", "maybe", "DisableTelemetry", "1", "culture", "1234")));
		assertEquals(1, bad.getVerbosity());
		assertFalse(bad.isQueryPassthrough());
		assertTrue(bad.isTelemetryDisabled());
		assertThrows(SqlException.class, bad::getCulture);
		// With no culture key the JVM default locale is returned.
		assertEquals(Locale.getDefault(), new ConfigSettings(store(Map.of())).getCulture());
	}

	@Test
	void optionSetKeepsTheFirstValueAndOptionBuilderBuildsOptions() throws Exception {
		OptionKey verbose = new OptionKey("verbose");
		OptionKey quiet = new OptionKey("quiet");
		// with keeps the first value given for a key, so the later false for verbose is ignored;
		// the string no reads as false.
		OptionSet set = new OptionSet().with(verbose, true).with(verbose, false).with(quiet, "no");
		assertTrue(set.getFlag(verbose));
		assertFalse(set.getFlag(quiet));
		// The two-argument getFlag returns its default for a key that was never set.
		assertTrue(set.getFlag(new OptionKey("other"), true));
		// The snapshot taken before later is added does not see it but still holds the earlier
		// values.
		Options snapshot = set.snapshot();
		set.with(new OptionKey("later"), true);
		assertFalse(snapshot.getFlag(new OptionKey("later")));
		assertTrue(snapshot.getFlag(verbose));

		OptionBuilder b = new OptionBuilder();
		// With only a long name, build gives an option whose short name is null and which takes
		// exactly one required argument.
		Option o = b.setLongOpt("file").setArgName("path").withArg().setDescription("input").build();
		assertEquals(Arrays.asList(null, "file", "path", 1, false, false, "input"),
				Arrays.asList(o.getOpt(), o.getLongOpt(), o.getArgName(), o.getArgs(), o.isRequired(), o.hasOptionalArg(), o.getDescription()));
		// The same builder is reused: the long name becomes force, and the argument name is
		// expected to be arg rather than the earlier path.
		Option f = b.setLongOpt("force").withOptionalArg().buildOption("f");
		assertEquals(Arrays.asList("f", "force", "arg", true), Arrays.asList(f.getOpt(), f.getLongOpt(), f.getArgName(), f.hasOptionalArg()));
		// The long name force does not survive buildOption, so build now fails with
		// LONG_NAME_MISSING; a null short name gives NAME_MISSING.
		assertEquals(OptionMessages.LONG_NAME_MISSING, assertThrows(SqlException.class, b::build).getMessage());
		assertEquals(OptionMessages.NAME_MISSING, assertThrows(SqlException.class, () -> b.buildOption(null)).getMessage());
	}

	@Test
	@SuppressWarnings("unchecked")
	void procedureInfoFromMetadataRows() {
		HashMap<String, Object>[] rows = new HashMap[3];
		// The expected count of 1 shows that of the two direction-1 columns only documentIdList
		// becomes a parameter, while iterator@key and the direction-4 result do not.
		String[][] columns = {{"documentIdList", "1"}, {"iterator@key", "1"}, {"result", "4"}};
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new HashMap<>(Map.of("CatalogName", "vault", "ProcedureName", "exportDocuments", "ProcedureDescription", "Exports documents",
					"ColumnName", columns[i][0], "IsRequired", i == 0, "SupportsStreams", false, "Direction", Integer.valueOf(columns[i][1]),
					"DataTypeName", "VARCHAR", "Values", "source, rendition ,both"));
		}
		ProcedureInfo p = ProcedureInfo.fromRows(rows);
		// Camel-case names are split into words for display: exportDocuments becomes export
		// Documents and documentIdList becomes document Id List.
		assertEquals("export Documents", p.toString());
		assertEquals(1, p.getParameterCount());
		assertEquals("document Id List", p.getParameterDisplayName(0));
		// Values is split on commas and each piece is trimmed of spaces.
		assertEquals(List.of("source", "rendition", "both"), Arrays.asList(p.getParameterValues(0)));
		assertTrue(p.isParameterRequired(0));
		assertNull(p.getParameterName(1));
		// An empty row array yields null rather than an empty ProcedureInfo.
		assertNull(ProcedureInfo.fromRows(new HashMap[0]));
	}

	@Test
	void paramBuilderMakesARowOfStrings() throws Exception {
		ParamBuilder b = new ParamBuilder();
		// Each value is kept as its string form; null stays null instead of becoming the text
		// null.
		DataRow row = b.add("name", "a").add("size", 12).add("gone", null).build();
		assertEquals(Arrays.asList("a", "12", null), Arrays.asList(row.get("name"), row.get("size"), row.get("gone")));
		// build clears the builder, so a second build holds none of the earlier names.
		assertNull(b.build().get("name"));
	}
}
