package ElteTo;

import java.util.HashSet;
import java.util.Set;

/**
 * Which normalization rules run: all but those the options name, comma-separated (RuleType
 * names, in any case).
 */
public class NormalizationSettings {

	private final Set<String> disabled = new HashSet<>();

	public static NormalizationSettings parse(String options) {
		NormalizationSettings settings = new NormalizationSettings();
		for (String name : PlatformInfo.split(PlatformInfo.coalesce(options, ""), ",")) {
			// Blank entries are skipped, so "a,,b" or a trailing comma disables nothing more.
			// Names are trimmed and lowercased to match isEnabled.
			if (!name.trim().isEmpty()) {
				settings.disabled.add(name.trim().toLowerCase());
			}
		}
		return settings;
	}

	public boolean isEnabled(RuleType rule) {
		// The RuleType name is lowercased too, so the match ignores case.
		return !disabled.contains(rule.name().toLowerCase());
	}
}
