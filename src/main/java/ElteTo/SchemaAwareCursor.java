package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper cursor that is able to process a List of rows containing schema records.
 */
public class SchemaAwareCursor extends CursorWrapper implements MultiResultCursor
{

  private ExportJob source;
  
  /**
   * The underlying block of rows.
   */
  private List<DataRow> rows;
  
  /**
   * The current position of scanning <code>rows</code>.
   */
  private int rowIndex = -1;

  /**
   * Cache the request.
   */
  private QueryRequest request;
  
  /**
   * The current schema.
   */
  private ResultSetMetadata metadata;
  
  /**
   * The spName.
   */
  private QueryNode spec;

  public SchemaAwareCursor(CursorContext t, ExportJob rows, QueryRequest request) {
    super(t, null);
    this.source = rows;
    this.request = request;
  }

  /**
   * Initialize the cursor for iteration.
   */
  public void open() throws Exception {
	// The first block must be loaded before cursor creation reads from rows.
	advanceBlock ();
	spec = resolveSpName(request);	// Prepare the sName.
    cursor = createCursor();
    if (cursor != null) {
      columnInfo = cursor.getColumns();
    }
  }
  
  /**
   * @return a value indicating whether a new row cursor has been found, false indicates exhaustion.
   */
  @Override
  public boolean advance() throws Exception
  {
    // Exhausts whatever was in the underlying cursor
    if (cursor != null) {
      cursor.close();
      cursor = null;
      columnInfo = null;
    }
    
    // Move to the next block.
    advanceBlock ();
    if (rows == null) {
      return false;
    }

    // Build a new underlying cursor.
    cursor = createCursor();
    // At this point rows is non-null, so createCursor returns a cursor and is not expected to give
    // null.
    columnInfo = cursor.getColumns();
    
    return true;
  }
  
  @Override
  public boolean isStreamingCursor() {
	  if ( (cursor != null) && (cursor instanceof StreamingCursor) ) {
		  return true;
	  }
	  else {
		  return false;
	  }
  }
  
  @Override
  public boolean hasMore() throws Exception {
      return super.hasMore();
  }

  /**
   * Determines if there are more rows available in this block.
   * @return True if there are rows in the current block, false otherwise.
   */
  @Override
  public boolean hasNext() throws Exception {

	  // After a block ends, later blocks are pulled here. A block that begins with a schema row
	  // stops this cursor so that advance can start a new result set.
	  if (cursor == null) {
		  return false;
	  }
    if (cursor.next()) {
      return true;
    }
    // Rows left in this block begin the next result set, which advance starts.
    if (rowIndex < rows.size()) {
      return false;
    }
    
    while (source.hasNext ()) {
    	List list = source.readRows();
        if (list.size () > 0) {
        	setRows(list);
         DataRow first = (DataRow)list.get(0);
         if (first.get("@isschema") != null) {
          return false;
         }

         // The previous metadata and spec are reused for the continuing data rows.
         cursor = new CursorFactory(cursorContext, null).create(metadata, collectDataRows (), spec);
         if (cursor.next()) {
           return true;
         }
        }
     }

    if (cursor != null) {
      cursor.close();
      cursor = null;
    }

    return false;
  }

  @Override
  public boolean skip(int rows) throws Exception
  {
    return super.skip(rows);
  }
  
  @Override
  public void closeCursor() throws Exception
  {
    super.closeCursor();
  }

  /**
   * A new block is fetched only when none is loaded or the current one is used up. rows becomes
   * null once the source has nothing more.
   */
  private void advanceBlock() throws Exception
  {
    if (rows == null)
    {
      this.rows = source.readRows();
      this.rowIndex = 0;
    }
    else if (rowIndex >= rows.size()) {
    	if (!source.hasNext()) {
    		rows = null;
    	}
    	else {
    		this.rows = source.readRows();
    		this.rowIndex = 0;
    	}	
    }
  }
  
  private StreamCursor createCursor() throws Exception
  {
    List schema = collectSchemaRows();
    List data = collectDataRows();
    
    CursorFactory factory = new CursorFactory(cursorContext, null);
    // Without schema rows, the metadata comes from the source. Empty metadata yields a plain list
    // cursor with an unknown row count of -1.
    if (schema == null)
    {
    	metadata = source.getResult();
       if(metadata.isEmpty()) {

           ListCursor tcursor =  new ListCursor(cursorContext, null, data);
           tcursor.setRowCount(-1);
           return  tcursor;
       }

      return factory.create(metadata, data, spec);
    }
    else
    {
      // Create a column set.
      ColumnInfo[] columns = ColumnListBuilder.buildColumns(cursorContext, spec.getName(), schema);
      // Build a temporary metadata
      metadata = new ResultSetMetadata(columns);
      // Prepare the cursor
      return factory.createForQuery(request.getQuery(), metadata, data, spec);
    }
  }
  
  private void setRows(List rows) {
	  this.rows = rows;
	  rowIndex = 0;
	  if (cursor != null) {
		  try {
			cursor.close();
		} catch (Exception e) {
			// close errors are ignored
		}
		  finally {
			  cursor = null;
		  }
	  }
  }
  
  private List<DataRow> collectSchemaRows() throws Exception
  {
    List rows = null;
    while (rowIndex < this.rows.size())
    {
      DataRow r = (DataRow)this.rows.get(rowIndex);
      if (r.get("@isschema") == null)
      {
        break;
      }
      
      if (rows == null)
      {
        rows = new ArrayList();
      }
      
      if (r.get("@start") != null && rows.size() > 0)
      {
        break;
      }
      
      rows.add(r);
      rowIndex++;
    }
    return rows;
  }
  
  /**
   * Collects rows up to the next schema row or the end of the block, and advances rowIndex past
   * them.
   */
  private List<DataRow> collectDataRows() throws Exception
  {
    List rows = new ArrayList();
    
    while (rowIndex < this.rows.size())
    {
      DataRow r = (DataRow)this.rows.get(rowIndex);
      if (r.get("@isschema") != null)
      {
        break;
      }
      
      rows.add(r);
      rowIndex++;
    }
    
    return rows;
  }  
  
  /**
   * The call target takes precedence over the exec target, and the exec target over the SpName
   * parameter.
   */
  private static QueryNode resolveSpName(QueryRequest request) throws Exception
  {
    QueryNode sName = null;
    ParsedQuery statement = request.getQuery();
    if (statement.getCallTarget() != null) {
    	sName = statement.getCallTarget().getName();
    }
    else
    if (statement.getExecTarget() != null) {
    	sName = statement.getExecTarget().getName();
    }
    else {
     try {
      sName = (QueryNode)request.getParameters().get("SpName");
     }
     catch (Exception ex) {
     }
     // Without a SpName parameter the name is DUMMY too.
     if (sName == null) {
    	 sName = QueryNode.builder(null, null, "DUMMY").build();
     }
    }
    return sName;
  }  
}
