package ElteTo;

/**
 * A token of SQL text: its text (quotes removed from strings and quoted names) and its kind.
 */
class SqlToken {

	enum Kind { WORD, QUOTED_NAME, STRING, NUMBER, VARIABLE, SYMBOL, END }

	public final String text;
	public final Kind kind;
	/** Where the token starts in the text. */
	public final int position;

	SqlToken(String text, Kind kind, int position) {
		this.text = text;
		this.kind = kind;
		this.position = position;
	}

	/** Whether this is the word or symbol given, ignoring case; a string or quoted name never is. */
	public boolean is(String word) {
		// An END token never matches, and neither does a 'SELECT' string.
		return (kind == Kind.WORD || kind == Kind.SYMBOL) && text.equalsIgnoreCase(word);
	}
}
