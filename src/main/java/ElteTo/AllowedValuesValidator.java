package ElteTo;

public class AllowedValuesValidator implements ParameterValidator 
{

    public static final AllowedValuesValidator INSTANCE = new AllowedValuesValidator();
    
    private AllowedValuesValidator() {}
    
    public static AllowedValuesValidator getInstance()
    {
        return INSTANCE;
    }

    @Override
    public ParseResult validate(ParameterInfo paramFieldInfo, Object value, ValidationContext context) throws ProcedureException 
    {
        // Non-string values are not checked and always pass.
        if (value instanceof String)
        {
            // A value equal to the default value is always accepted
            if (StringUtil.isEqual((String) value, paramFieldInfo.defaultValue))
                return ParseResult.ofNull();
            
            // The allowed values are a comma-separated list, matched with the final flag set to
            // true.
            if (!StringUtil.contains(StringUtil.split(paramFieldInfo.allowedValues, ","), (String)value, true))
            {
                return ParseResult.ofText("The value '" + value + "' is not allowed. Possible values are: '" + paramFieldInfo.allowedValues + "'");
            }
        }        
        return ParseResult.ofNull();
    }
}
