/*
 * Rewrites a CURTIME() or CURRENT_TIME() call that has no arguments into DATE_FORMAT over
 * CURRENT_TIMESTAMP with a time-of-day format, and keeps any alias the call had.
 */
package ElteTo;

final class CurrentTimeFunctionRule implements FunctionRewriter
{
	/**
	 * Built once in the static block, and the same list instance becomes the argument list of
	 * every rewritten call.
	 */
	private final static RowList<Expression> functions = new RowList<Expression>();
	
	static
	{
     	// CURTIME() is converted to DATE_FORMAT(CURRENT_TIMESTAMP,"%H:%i:%s").
    	functions.add(new FunctionCall("CURRENT_TIMESTAMP", new RowList<Expression>()));
       	functions.add(new Value(new TypedValue(DataType.STRING, "%H:%i:%s")));
	}
	
	@Override
	public Expression rewrite(ObjectRecord e) throws Exception
	{
		// Assumes matches has already accepted e, or this cast fails; for example, CURTIME() AS t
		// becomes DATE_FORMAT(CURRENT_TIMESTAMP, "%H:%i:%s") AS t.
		FunctionCall fc = (FunctionCall)e;
		if (fc.hasAlias())
		{
			return new FunctionCall("DATE_FORMAT", fc.getAlias(), functions);
		}
		
		return new FunctionCall("DATE_FORMAT", functions);
 	}
	
	@Override
	public boolean matches(ObjectRecord e)
	{
		if (!(e instanceof FunctionCall)) {
			return false;
		}
			
		FunctionCall fc = (FunctionCall)e;
		return(PlatformInfo.equalsIgnoreCase("CURTIME", fc.getName()) || PlatformInfo.equalsIgnoreCase("CURRENT_TIME", fc.getName())) && 0 == fc.getArguments().size();	
	}
}
