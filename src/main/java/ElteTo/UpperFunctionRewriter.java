package ElteTo;

/**
 * Function rewriter for converting UCASE functions to UPPER.
 */
final class UpperFunctionRewriter implements FunctionRewriter
{
    /**
     * Keeps the optional alias and the arguments as they are, changing only the function name.
     */
    @Override
    public Expression rewrite(ObjectRecord function) throws Exception
    {
        FunctionCall functionCall = (FunctionCall)function;

        return functionCall.hasAlias()
                ? new FunctionCall("UPPER", functionCall.getAlias(), functionCall.getArguments())
                : new FunctionCall("UPPER", functionCall.getArguments());
    }

    /**
     * The name comparison ignores case, so ucase and Ucase also match.
     */
    @Override
    public boolean matches(ObjectRecord item) {
        return		(item instanceof FunctionCall) &&
        	   		PlatformInfo.equalsIgnoreCase("UCASE", item.getName());

    }
}
