package ElteTo;

/**
 * Function rewriter for converting UCASE functions to UPPER.
 */
final class UpperFunctionRewriter implements FunctionRewriter
{
    /**
     * Keeps the optional qualifier and the arguments as they are, changing only the function name.
     */
    @Override
    public Expression transform(ObjectRecord function) throws Exception
    {
        ScalarFunction assoc = (ScalarFunction)function;

        return assoc.hasQualifier()
                ? new ScalarFunction("UPPER", assoc.getQualifier(), assoc.getArguments())
                : new ScalarFunction("UPPER", assoc.getArguments());
    }

    /**
     * The name comparison ignores case, so ucase and Ucase also match.
     */
    @Override
    public boolean matches(ObjectRecord item) {
        return		(item instanceof ScalarFunction) &&
        	   		PlatformInfo.equalsIgnoreCase("UCASE", item.getName());

    }
}
