/*
 * Singleton rule that accepts a text value only if it equals the configured default or appears in
 * the comma-separated allowed list; non-text values pass, and a rejection comes back as a text
 * result rather than an exception.
 */
package ElteTo;

public class AllowedValuesValidator implements ValidationRule 
{

    public static final AllowedValuesValidator INSTANCE = new AllowedValuesValidator();
    
    private AllowedValuesValidator() {}
    
    public static AllowedValuesValidator getInstance()
    {
        return INSTANCE;
    }

    @Override
    public ParseResult apply(ValidatorDefinition paramFieldInfo, Object value, Validator context) throws SqlException 
    {
        if (value instanceof String)
        {
            // A value equal to the default value is always accepted
            if (PlatformInfo.equalsText((String) value, paramFieldInfo.defaultValue))
                return ParseResult.ofNull();
            
            // For allowedValues "A,B" and value "C", no entry matches, so the returned message
            // quotes the whole list.
            if (!PlatformInfo.contains(PlatformInfo.split(paramFieldInfo.allowedValues, ","), (String)value, true))
            {
                return ParseResult.ofText("The value '" + value + "' is not allowed. Possible values are: '" + paramFieldInfo.allowedValues + "'");
            }
        }        
        return ParseResult.ofNull();
    }
}
