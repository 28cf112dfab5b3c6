package ElteTo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A character set or transfer encoding name, with the bits a character takes: 7bit and US-ASCII
 * are 7, 8bit, binary and single-byte sets 8, UTF-16 16, UTF-32 32.
 */
final class CharsetMapping {

	public static final Charset DEFAULT = StandardCharsets.UTF_8;
	private final Charset charset;
	private final int bits;

	private CharsetMapping(Charset charset, int bits) {
		this.charset = charset;
		this.bits = bits;
	}

	/** The mapping of a name or of the charset parameter of a Content-Type; null when unknown. */
	public static CharsetMapping forName(String name) {
		if (name == null || name.isBlank()) {
			return null;
		}
		// A Content-Type such as text/plain; charset="UTF-8" gives UTF-8, while a bare name is
		// used as is.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(name);
		String n = (m.find() ? m.group(1) : name).trim().toLowerCase();
		switch (n) {
		case "7bit":
			return new CharsetMapping(StandardCharsets.US_ASCII, 7);
		case "8bit":
		case "binary":
			return new CharsetMapping(StandardCharsets.ISO_8859_1, 8);
		default:
			try {
				Charset c = Charset.forName(n);
				// utf-16le gives 16, utf-32 gives 32 and ISO-8859-1 gives 8; ascii, an alias,
				// still gives 7 because the charsets compare equal.
				int bits = c.equals(StandardCharsets.US_ASCII) ? 7 : n.startsWith("utf-16") ? 16 : n.startsWith("utf-32") ? 32 : 8;
				return new CharsetMapping(c, bits);
			} catch (Exception e) {
				return null;
			}
		}
	}

	public int getBits() {
		return bits;
	}

	public Charset getCharset() {
		return charset;
	}
}
