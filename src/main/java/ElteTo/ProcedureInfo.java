package ElteTo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simple POJO helper class that holds procedure meta data from VAULT
 * and provides methods for reading it.
 *
 */
class ProcedureInfo
{
	private String procedureName;
	private String procedureDescription;
	private ArrayList<ProcedureParameter> parameters 
		= new ArrayList<ProcedureParameter>();

	/**
	 * Constructor.
	 * 
	 * @param procedureName the procedure name
	 * @param procedureDescription the procedure description
	 */
	public ProcedureInfo(String procedureName, String procedureDescription)
	{
		super();
		this.procedureName = procedureName;
		this.procedureDescription = procedureDescription;
	}
	
	/**
	 * Returns the procedure name.
	 * 
	 * @return the procedure name
	 */
	public String getProcedureName()
	{
		return this.procedureName;
	}
	
	/**
	 * Returns the procedure description.
	 * 
	 * @return the procedure description
	 */
	public String getProcedureDescription()
	{
		return this.procedureDescription;
	}
	
	/**
	 * Returns the number of parameters found associated to this procedure.
	 * 
	 * @return number of parameters
	 */
	public int getParameterCount()
	{
		return this.parameters.size();
	}
	
	/**
	 * Returns the name of the parameter as returned from VAULT.
	 * 
	 * @param index (0-(getParameterCount() - 1))
	 * @return parameter name
	 */
	public String getParameterName(int index)
	{
		// An out-of-range index gives null instead of throwing; the other indexed getters do the
		// same.
		if (index > -1 && index < this.parameters.size())
			return this.parameters.get(index).name;
		
		return null;
	}
	
	/**
	 * Returns the parameter display name.
	 * 
	 * @param index  (0-(getParameterCount() - 1))
	 * @return parameter display name
	 */
	public String getParameterDisplayName(int index)
	{
		// convert from camel case to spaces
		if (index > -1 && index < this.parameters.size())
			return ProcedureInfo.splitCamelCase(this.parameters.get(index).name);
		return null;
	}
	
	/**
	 * Returns a string array of parameter values.
	 * 
	 * @param index (0-(getParameterCount() - 1))
	 * @return string array of values.
	 */
	public String[] getParameterValues(int index)
	{
		if (index > -1 && index < this.parameters.size())
		{
			String values = this.parameters.get(index).values;
			if (values != null)
			{
				// Splits on commas and trims each item; "a, b" gives ["a","b"].
				String[] items = values.split(",");
				ArrayList<String> arl = new ArrayList<String>();
				
				// trim values
				for (String item : items)
					arl.add(item.trim());
				return (String[])arl.toArray(new String[0]);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the default value as a string.
	 * 
	 * @param index (0-(getParameterCount() - 1))
	 * @return default value
	 */
	public String getParameterDefault(int index)
	{
		if (index > -1 && index < this.parameters.size())
			return this.parameters.get(index).defaultValue;
		
		return null;
	}
	
	/**
	 * Returns the parameter's description.
	 * 
	 * @param index (0-(getParameterCount() - 1))
	 * @return description
	 */
	public String getParameterDescription(int index)
	{
		if (index > -1 && index < this.parameters.size())
			return this.parameters.get(index).description;
		return null;
	}
	
	/**
	 * Wheather or not the parameter is required.
	 * 
	 * @param index (0-(getParameterCount() - 1))
	 * @return return true if parameter is required, false otherwise
	 */
	public boolean isParameterRequired(int index)
	{
		if (index > -1 && index < this.parameters.size())
			return this.parameters.get(index).required;
		
		return false;
	}
	
	/**
	 * Wheather this parameter supports streaming.
	 * 
	 * @param index (0-(getParameterCount() - 1))
	 * @return true if object supports streaming, false otherwise
	 */
	public boolean supportsStreams(int index)
	{
		if (index > -1 && index < this.parameters.size())
			return this.parameters.get(index).supportsStreams;
		
		return false;
	}
	
	/**
	 * Returns the parameter type as posted by the VAULT service.
	 * 
	 * @param index (0-(getParameterCount() - 1))
	 * @return parameter type
	 */
	public String getParameterType(int index)
	{
		if (index > -1 && index < this.parameters.size())
			return this.parameters.get(index).type;
		
		return null;
	}
	
	/**
	 * Returns the name of the procedure as
	 * camel case split.
	 * 
	 */
	@Override
	public String toString()
	{
		// convert from camel case to spaces
		return ProcedureInfo.splitCamelCase(this.procedureName);
	}
	
	/*
	 * Adds an additonal parameter to this procedure info.
	 */
	public void addParameter(String name, String values, String defaultStr, String description
			, boolean required, String type, boolean streams)
	{
		ProcedureParameter pp = new ProcedureParameter();
		pp.name = name;
		pp.values = values;
		pp.defaultValue = defaultStr;
		pp.description = description;
		pp.required = required;
		pp.type = type;
		pp.supportsStreams = streams;
		
		this.parameters.add(pp);
	}
	
	/**
	 * Builds a procedure from metadata rows; name and description come from the first row only.
	 */
	public static ProcedureInfo fromRows(HashMap<String, Object>[] rows)
	{
		ProcedureInfo info = null;
		String catalogName, schemaName, procName, colName;
		String type, values, defValue, desc;
		boolean required, streams;
		int direction;
		
		// Null or empty input gives null.
		if (rows == null || rows.length == 0)
			return null;

		for (HashMap<String, Object> row : rows)
		{
			// Catalog and schema names are read but never used.
			catalogName = (String)row.get("CatalogName");
			schemaName = (String)row.get("SchemaName");
			procName = (String)row.get("ProcedureName");
			
			if (info == null)
				info = new ProcedureInfo(procName,
						(String)row.get("ProcedureDescription")
					);

			colName = (String)row.get("ColumnName");
			defValue = (String)row.get("Default");
			values = (String)row.get("Values");
			// A missing IsRequired, SupportsStreams or Direction throws NullPointerException on
			// unboxing.
			required = (Boolean)row.get("IsRequired");
			desc = (String)row.get("Description");
			type = (String)row.get("DataTypeName");
			streams = (Boolean)row.get("SupportsStreams");
			direction = (Integer)row.get("Direction");
			
			// Keeps only rows with direction 1 and skips the iterator@key column; a null
			// ColumnName throws.
			if(!colName.equalsIgnoreCase("iterator@key") && direction == 1)
			{
				info.addParameter(colName,
					values, defValue, desc, required, type, streams
				);
			}
			
		}
		
		return info;
	}
	
	/**
	 * Splits a string apart using the camel capitalize rules.
	 * 
	 * @param in in string
	 * @return split string 
	 */
    public static String splitCamelCase( String in )
    {
    	if (in == null || in.isEmpty())
    		return null;
    	
        StringBuilder out = new StringBuilder( );
        char current, next;
        boolean nextLowerCase;
        for( int i = 0; i < in.length(); i++ )
        {
            current = in.charAt( i );
            nextLowerCase = false;
            if( i < in.length( ) - 1)
            {
                next = in.charAt( i + 1 );
                nextLowerCase = Character.isLowerCase( next ) ;
            }
            
            if( Character.isUpperCase( current ) && nextLowerCase )
            {
                out.append( " " );
            }
            out.append( current );
        }
        // The trim removes the space added before a leading capital.
        return out.toString( ).trim( );
    }
    
}
