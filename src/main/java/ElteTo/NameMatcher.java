package ElteTo;

import java.util.regex.Pattern;

/**
 * Matches names against patterns in which '*' stands for any run of characters.
 */
final class NameMatcher {

	private NameMatcher() {
	}

	public static boolean matches(String pattern, String key) {
		if (pattern == null || key == null) {
			return false;
		}
		// Limit -1 keeps trailing empty parts, so "a*" splits to ["a", ""] and the regex still
		// ends in ".*"; matches() then has to cover the whole key.
		String[] parts = pattern.split("\\*", -1);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		}
		return key.matches(regex.toString());
	}
}
