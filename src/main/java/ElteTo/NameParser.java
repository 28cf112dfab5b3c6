package ElteTo;

/**
 * Splits a qualified name (prefix#local) into its prefix and local name.
 */
public class NameParser {

	public final String prefix;
	public final String localName;

	private NameParser(String prefix, String localName) {
		this.prefix = prefix;
		this.localName = localName;
	}

	public static NameParser split(String name) {
		int at = name.lastIndexOf('#');
		// Without '#' the index is -1, so the prefix is "" and the local name is the whole name;
		// "a#b#c" gives "a#b" and "c".
		return new NameParser(at < 0 ? "" : name.substring(0, at), name.substring(at + 1));
	}
}
