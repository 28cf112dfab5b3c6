/*
 * Parses a USE statement: the USE keyword, then the target read by SqlParser.parseTarget, then the
 * next token's text as the used name.
 */
package ElteTo;

class UseStatement
extends SqlStatement {
    private String useName;

    public UseStatement(SqlTokenizer tokenStream, ParseContext parseOptions) throws Exception {
        super(parseOptions);
        tokenStream.expect("USE");
        SqlParser.parseTarget(this, tokenStream);
        this.useName = tokenStream.next().text;
    }

    private UseStatement() {
        super(null);
    }

    public String getUseName() {
        return this.useName;
    }

    /**
     * Visits nothing, so walkers find no items inside this statement.
     */
    @Override
    public void accept(ItemVisitor itemVisitor) throws Exception {
    }

    @Override
    public Object clone() {
        // The private constructor passes a null parse context; copyFrom then fills in the shared
        // fields and the name.
        UseStatement temp = new UseStatement();
        temp.copyFrom(this);
        return temp;
    }

    @Override
    protected void copyFrom(SqlStatement sqlStatement) {
        super.copyFrom(sqlStatement);
        // The argument must be a UseStatement; any other statement type fails the cast.
        this.useName = ((UseStatement)sqlStatement).useName;
    }
}
