/*
 * Holds a parsed DELETE and prints it back as SQL from its target and WHERE text.
 */
package ElteTo;

/**
 * DELETE FROM table [WHERE condition].
 */
public class DeleteStatement extends SqlStatement {

	public DeleteStatement(ParseContext context) {
		super(StatementType.DELETE, context);
	}

	@Override
	public String toString() {
		return "DELETE FROM " + target() + whereText();
	}
}
