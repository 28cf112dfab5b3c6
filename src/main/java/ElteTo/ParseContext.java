package ElteTo;

/**
 * What a statement is parsed for: the default schema of its unqualified names.
 */
class ParseContext {

	/**
	 * Null when ParserEngine has no Schema option set.
	 */
	public final String defaultSchema;

	ParseContext(String defaultSchema) {
		this.defaultSchema = defaultSchema;
	}
}
