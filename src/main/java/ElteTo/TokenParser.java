package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads text character by character into tokens: the terminator (a new line by default) ends a
 * token and is dropped, the escape character (a backslash) takes the next character as it is.
 * Subclasses decide, through isTerminator, isEscape, onCharacter and endToken, where tokens end.
 * Ended tokens go to the current node if there is one, else to the list of tokens; setting a
 * target starts a node for the tokens that follow.
 */
abstract class TokenParser {

	private final StringBuilder text = new StringBuilder();
	private final List<String> tokens = new ArrayList<>();
	private SyntaxNode current;
	private TokenTarget target;
	private TokenDefinition definition;
	private char terminator = '\n';

	public void setDefinition(TokenDefinition definition) {
		this.definition = definition;
	}

	public void setTerminator(char terminator) {
		this.terminator = terminator;
	}

	/** Reads the text; a character that ends a token other than the terminator starts the next. */
	public void parse(String input) throws ParseException {
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (isTerminator(c)) {
				// Ends the token even when it is empty, so two terminators in a row give an empty
				// token.
				endToken(current, true);
				// Only the terminator is dropped; any other character that ends a token begins the
				// next.
				if (c == terminator) {
					continue;
				}
			}
			if (isEscape(c)) {
				// A trailing escape character is an error, not a literal backslash.
				if (++i >= input.length()) {
					throw new ParseException("The text ends after an escape character.");
				}
				// The escaped character skips the terminator test, so a backslash before a new
				// line keeps the new line in the token.
				c = input.charAt(i);
			}
			onCharacter(current, c);
		}
	}

	/** Ends the last token. */
	public void finish() throws ParseException {
		// An empty last token is not added, unlike in parse.
		if (getCount() > 0) {
			endToken(current, true);
		}
	}

	protected boolean isTerminator(char c) {
		return c == terminator;
	}

	protected boolean isEscape(char c) {
		return c == '\\';
	}

	protected void onCharacter(SyntaxNode node, char c) {
		append(c);
	}

	/** Ends the token: its text goes on; reset also drops the definition it was read by. */
	protected void endToken(SyntaxNode node, boolean reset) {
		String token = text.toString();
		if (node != null) {
			node.tokens.add(token);
		} else {
			tokens.add(token);
		}
		text.setLength(0);
		if (reset) {
			// Dropping the definition lets the next token take its own.
			definition = null;
		}
	}

	protected void append(char c) {
		text.append(c);
	}

	/** 1 while a token is being read, 0 between tokens. */
	protected int getMode() {
		return text.length() > 0 ? 1 : 0;
	}

	protected int getCount() {
		return text.length();
	}

	protected SyntaxNode getCurrent() {
		return current;
	}

	protected String getText() {
		return text.toString();
	}

	protected void setTarget(TokenTarget target) {
		this.target = target;
		// Each call starts a new node; tokens ended after it go there, not to getTokens.
		current = new SyntaxNode();
	}

	protected TokenTarget getTarget() {
		return target;
	}

	protected TokenDefinition getDefinition() {
		return definition;
	}

	public List<String> getTokens() {
		// The list itself, not a copy; it holds only tokens ended while no node was current.
		return tokens;
	}
}
