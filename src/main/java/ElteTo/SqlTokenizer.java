package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens: words, `quoted` and "quoted" names, 'strings' (quotes doubled or
 * escaped with \), numbers, @variables and @@variables (dots included), and symbols, the two-character
 * operators among them. next() consumes and returns a token, current() is the last consumed,
 * peek() the one after it; past the end they give an END token with empty text.
 */
class SqlTokenizer {

	/**
	 * "<=>" is tried first, then these pairs, then one character, so "<=" is one token and "=<" is
	 * two.
	 */
	private static final java.util.List<String> TWO_CHAR = java.util.List.of("<=", ">=", "<>", "!=", "==", "||", "&&", "::", "->");
	private final String text;
	private final List<SqlToken> tokens = new ArrayList<>();
	/**
	 * -1 means nothing has been consumed yet, so peek() gives token 0.
	 */
	private int pos = -1;

	SqlTokenizer(String text) throws SqlException {
		this.text = text == null ? "" : text;
		tokenize();
	}

	private void tokenize() throws SqlException {
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-' || c == '#') {
				while (i < n && text.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '\'' || c == '"' || c == '`') {
				StringBuilder sb = new StringBuilder();
				int start = i++;
				while (true) {
					if (i >= n) {
						throw Exceptions.create(ErrorInfo.message("Unterminated quoted text at " + start + ".").code(393217).build());
					}
					char d = text.charAt(i++);
					// A doubled quote stands for one: 'it''s' gives it's. A backslash keeps the
					// next character in '...' and "..." only, so \n gives n.
					if (d == c && i < n && text.charAt(i) == c) {
						sb.append(c);
						i++;
					} else if (d == c) {
						break;
					} else if (d == '\\' && c != '`' && i < n) {
						sb.append(text.charAt(i++));
					} else {
						sb.append(d);
					}
				}
				// Only single quotes make a STRING. Double quotes and backticks make a
				// QUOTED_NAME.
				tokens.add(new SqlToken(sb.toString(), c == '\'' ? SqlToken.Kind.STRING : SqlToken.Kind.QUOTED_NAME, start));
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
				int start = i;
				// Letters, digits and dots continue a number, and +/- only right after e or E. So
				// "1.5e-3" and "0x1F" are single tokens, while "1-2" gives three.
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '.'
						|| (text.charAt(i) == '+' || text.charAt(i) == '-') && (text.charAt(i - 1) == 'e' || text.charAt(i - 1) == 'E'))) {
					i++;
				}
				tokens.add(new SqlToken(text.substring(start, i), SqlToken.Kind.NUMBER, start));
			} else if (c == '@') {
				int start = i;
				// "@@x" and "@a.b" stay whole, '@'s included.
				while (i < n && (text.charAt(i) == '@' || Character.isLetterOrDigit(text.charAt(i)) || "_.$".indexOf(text.charAt(i)) >= 0)) {
					i++;
				}
				tokens.add(new SqlToken(text.substring(start, i), SqlToken.Kind.VARIABLE, start));
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				int start = i;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '$')) {
					i++;
				}
				tokens.add(new SqlToken(text.substring(start, i), SqlToken.Kind.WORD, start));
			} else {
				// Near the end of the text these are empty, so a single character is taken.
				String three = i + 3 <= n ? text.substring(i, i + 3) : "";
				String two = i + 2 <= n ? text.substring(i, i + 2) : "";
				int len = three.equals("<=>") ? 3 : TWO_CHAR.contains(two) ? 2 : 1;
				tokens.add(new SqlToken(text.substring(i, i + len), SqlToken.Kind.SYMBOL, i));
				i += len;
			}
		}
	}

	private SqlToken at(int index) {
		// Out-of-range indexes give a new END token, so reading past the end never throws.
		return index >= 0 && index < tokens.size() ? tokens.get(index) : new SqlToken("", SqlToken.Kind.END, text.length());
	}

	/** Consumes the next token and returns it. */
	public SqlToken next() {
		// pos stops one past the last token, so repeated next() calls keep giving END.
		if (pos < tokens.size()) {
			pos++;
		}
		return at(pos);
	}

	/** The token consumed last. */
	public SqlToken current() {
		return at(pos);
	}

	/** The next token, not consumed. */
	public SqlToken peek() {
		return at(pos + 1);
	}

	/** The token the given number of places after the next, not consumed. */
	public SqlToken peekAt(int ahead) {
		return at(pos + 1 + ahead);
	}

	public boolean isEnd() {
		// This is true when no token is left to peek, whether or not END was consumed.
		return pos + 1 >= tokens.size();
	}

	/** Consumes the next token, which must be the word or symbol given. */
	public SqlToken expect(String word) throws SqlException {
		SqlToken t = next();
		if (!t.is(word)) {
			throw Exceptions.create(ErrorInfo.message("Syntax error: expected " + word + " but found '" + t.text + "' at "
					+ t.position + ".").code(393217).build());
		}
		return t;
	}
}
