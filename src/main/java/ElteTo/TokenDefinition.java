package ElteTo;

/**
 * How the next token is laid out: its fixed length, or 0 when a terminator ends it.
 */
interface TokenDefinition {

	/**
	 * 0 means a terminator ends the token rather than a length.
	 */
	int getLength();
}
