/*
 * Token parser with escaping disabled that can end a token by length. It ends at the current
 * definition's length when the definition has one, otherwise at the base terminator, and always
 * once tokenLimit characters are counted.
 */
package ElteTo;

public class TokenSkipWriter extends TokenParser{
	private int tokenLimit;
	private int maxLength;
	private TokenTarget parent;
	
	public TokenSkipWriter(TokenTarget parent) 
	{
		this.parent = parent;
		// tokenLimit is read once here; later changes to the parent limit do not apply.
		this.tokenLimit = this.parent.getLimit();
		maxLength = -1;
	}	

	@Override
	public void setDefinition(TokenDefinition t) {
		super.setDefinition(t);
		if (t != null) maxLength = t.getLength();
	}
	
	@Override
	public void finish() throws ParseException{
		if (getMode() == 1 && getCount() > 0)
		{
			// Complete this token (add the newline character)
			append('\n');
		}
		super.finish();
	}
	
	@Override
	protected boolean isTerminator(char ch) {
		boolean endingSequence = false;
		if (maxLength > 0)
		{
			// With a definition length of 4, the token ends once four characters have been
			// counted, whatever the next character is.
			endingSequence = (getCount() == maxLength);
		}
		else
		{
			endingSequence = super.isTerminator(ch);
		}
		return endingSequence;
	}
	
	@Override
	protected boolean isEscape(char ch) {
		// No escaping
		return false;
	}
	
	@Override
	protected void onCharacter(SyntaxNode syntaxNode, char nextCharacter) {
		super.onCharacter(syntaxNode, nextCharacter);
		if (getCount() == tokenLimit)
		{
			endToken(syntaxNode, false);
		}
	}

	@Override
	protected void endToken(SyntaxNode syntaxNode, boolean reset) {
		// Resetting maxLength here limits a definition's length to one token, until setDefinition
		// is called again.
		maxLength = -1;
		super.endToken(syntaxNode, reset);
	}
	
	@Override
	protected void append(char token) {
		super.append(token);
		// On the second character with no current node, the parent receives the text so far and
		// becomes the target.
		if (parent !=null  &&  getCurrent() == null && getCount() == 2)
		{
			parent.setValue(getText());
			setTarget(parent);
			
		}
	}
}
