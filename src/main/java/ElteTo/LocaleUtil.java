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
		return tag == null || tag.isEmpty() ? "" : Locale.forLanguageTag(tag.replace('_', '-')).toLanguageTag();
	}
}
