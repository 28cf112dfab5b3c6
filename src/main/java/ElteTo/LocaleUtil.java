package ElteTo;

import java.util.Locale;

/**
 * Language tags.
 */
final class LocaleUtil {

	private LocaleUtil() {
	}

	/** The tag in its standard form: "EN_us" gives "en-US"; an empty tag stays empty. */
	public static String normalize(String tag) {
		// forLanguageTag takes only hyphens, so underscores are turned into them; it also fixes
		// case, so "EN_us" gives "en-US".
		return tag == null || tag.isEmpty() ? "" : Locale.forLanguageTag(tag.replace('_', '-')).toLanguageTag();
	}

	/** The locale of a language tag such as en-US or de_DE; a blank name gives the default locale, a tag with no language an error. */
	public static java.util.Locale forName(String name) throws SqlException {
		if (PlatformInfo.isBlank(name)) {
			return Locale.getDefault();
		}
		Locale locale = Locale.forLanguageTag(normalize(name.trim()));
		// A tag that cannot be read normalizes to "und", whose locale has an empty language, so it
		// is refused here.
		if (locale.getLanguage().isEmpty()) {
			throw Exceptions.create(ErrorCategory.CORE, "'{0}' is not a culture name.", name);
		}
		return locale;
	}
}
