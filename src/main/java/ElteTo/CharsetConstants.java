package ElteTo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character sets of the MySQL protocol: text is UTF-8 (collation 33, utf8_general_ci).
 */
public final class CharsetConstants {

	public static final Charset DEFAULT = StandardCharsets.UTF_8;
	/**
	 * The collation id of text in DEFAULT, as the protocol numbers it.
	 */
	public static final int UTF8_GENERAL_CI = 33;

	private CharsetConstants() {
	}
}
