package ElteTo;

// Wraps another recordset applying a column mapping
public class ColumnMappedResultSet implements StreamCursor
{
	// Source recordset
	private StreamCursor source;

	// Metadata for the mapped recordset
	private ResultSetMetadata metadata;

	// Listener that completes the column mapping
	private MappingListener listener;

	// Mapped output columns
	private ColumnInfo[] rows;

	// Effective column mapping
	private ColumnMapping mapping;

	// Source column indexes for the mapped output
	private Integer[] indexMap;
	
	public ColumnMappedResultSet(MappingListener listener, ResultSetMetadata metadata, StreamCursor source)
		throws Exception
	{
		this.metadata = metadata;
		this.listener = listener;
		this.source = source;
		mapping = new ColumnMapping(this.metadata, this.source.getColumns());
	}
	
	@Override
	public boolean isScrollable()
		throws Exception
	{
		return false;
	}
	
	@Override
	public boolean next()
		throws Exception
	{
		return source.next();
	}
	
	/**
	 * Forward-only: moving to a row is never supported, matching isScrollable.
	 */
	@Override
	public boolean moveTo(int index)
		throws Exception
	{
		return false;
	}
	
	@Override
	public void close()
		throws Exception
	{
		source.close();
	}
	
	@Override
	public ColumnInfo[] getColumns()
		throws Exception
	{
		// Mapping runs once, lazily; getValue depends on indexMap, so getColumns must be called
		// before reading values.
		if (rows==null)
		{
			// Start mapping columns
			listener.mapColumns(mapping);
			// Without target columns the mapping is identity and source columns pass through
			// unchanged.
			if (mapping.targetColumns==null)
			{
				rows=source.getColumns();
				indexMap = new Integer[rows.length];
				for (int col=0; col < mapping.sourceColumns.length; col++)
				{
					indexMap[col]=col;
				}
			}
			else
			{
				rows=mapping.targetColumns;
				// One index a target column.
				indexMap = new Integer[rows.length];
				for (int col=0; col < mapping.targetColumns.length; col++)
				{
					String name=mapping.targetColumns[col].getName();
					for (int match=0; match < mapping.sourceColumns.length; match++)
					{
						// A target column with no matching source name keeps a null index, and
						// reads as null.
						if (PlatformInfo.equalsIgnoreCase(name, mapping.sourceColumns[match].getName()))
						{
							indexMap[col]=match;
							break;
						}
					}
				}
			}
		}
		return rows;
	}
	
	@Override
	public Object getValue(int index)
		throws Exception
	{
		return indexMap[index] == null ? null : source.getValue(indexMap[index]);
	}
	
	@Override
	public Object getValue(int index, int param)
		throws Exception
	{
		return indexMap[index] == null ? null : source.getValue(indexMap[index], param);
	}
	
	@Override
	public int getColumnCount()
	{
		try { return getColumns().length; }
		catch (Exception e) { throw new IllegalStateException(e); }
	}
	
	@Override
	public int getRow()
		throws Exception
	{
		return source.getRow();
	}

	@Override
	public void setCallback(Callback callback)
	{
		// Nothing to do
	}
}
