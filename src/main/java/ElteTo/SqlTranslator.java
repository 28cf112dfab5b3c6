package ElteTo;

import java.util.HashSet;

/**
 * The engine ParserForwarder runs text through: it parses a statement, puts its MySQL functions in
 * the program's form and gives it back as SQL text, reporting to a listener.
 */
final class SqlTranslator {

	private final ReportListener listener;
	public boolean initializing;
	private boolean strict = true;
	private boolean checkNames = true;
	private boolean checkTypes = true;

	/**
	 * A translator that reports to the listener. The builder is the object the caller builds from the
	 * results; it builds its statements itself and does not use it.
	 */
	SqlTranslator(ReportListener listener, Object builder) {
		this.listener = listener;
	}

	/** Strict: a MySQL function that cannot be translated is an error; else it is left as written. */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/** Whether a column's qualifier must name a table or alias of the statement. */
	public void setCheckNames(boolean checkNames) {
		this.checkNames = checkNames;
	}

	/** The parser knows no column types; the setting is kept but checks nothing. */
	public void setCheckTypes(boolean checkTypes) {
		this.checkTypes = checkTypes;
	}

	/**
	 * Parses one statement, puts its MySQL functions in the program's form and gives its SQL text,
	 * which the listener gets as text; an error goes to the listener and is thrown.
	 */
	public String translate(String sql) {
		try {
			// The parse context is given null.
			SqlStatement statement = SqlParser.parse(sql, new ParseContext(null));
			// Functions are rewritten before the check, so the check sees the translated calls.
			FunctionRewriter.rewriteAll(statement, strict);
			SqlParser.check(statement, new HashSet<>(), checkNames, true);
			String text = statement.toString();
			// The listener gets the text only when every step succeeded; a failure reaches it
			// through logError instead.
			listener.logText(text);
			return text;
		} catch (Exception e) {
			// Only an SqlException carries an error code; any other failure is reported and thrown
			// with code 0.
			int code = e instanceof SqlException ? ((SqlException) e).getErrorCode() : 0;
			listener.logError(code, e.getMessage());
			throw new DnsException(code, e.getMessage());
		}
	}
}
