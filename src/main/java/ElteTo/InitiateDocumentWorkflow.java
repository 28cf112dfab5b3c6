/*
 * Starts a named workflow action on documents through a REST call and turns the response rows into
 * output rows. execute checks that WorkflowName is present, builds a POST to baseurl plus the
 * actions path, and form-encodes the remaining parameters as the body. It then hands the request
 * to the context with a response handler and itself as callback. processRow is called back with
 * each returned row and copies three of its fields into the saved context.
 */
package ElteTo;

/**
 * The InitiateDocumentWorkflow function initiates a Vault's workflow action against a document.
 */
public class InitiateDocumentWorkflow
    extends WorkflowActionBase
    implements WorkflowAction, ActionCallback
{
    private WorkflowContext ctx; // Stores the context we're part of
    
    @Override
    public void execute(WorkflowContext wctx)
        throws SqlException 
    {
        super.initialize(wctx); // load the params
        // processRow writes into this saved context during wctx.execute, so it must be set before
        // that call.
        ctx = wctx;

        String workflowName = params.get("WorkflowName");
        
        // A missing or empty workflow name throws error 393219 before any request is made.
        if ( PlatformInfo.isEmpty(workflowName) )
        {
            throw Exceptions.create(393219, ErrorCategory.SQL,
                new String[]{"exception.required_columns", "WorkflowName"},
                "{0} is required for executing {1} stored procedure.", "WorkflowName", "InitiateDocumentWorkflow");
        }
               
        // The name is appended without encoding; for example, "Approve" gives baseurl +
        // "/objects/documents/actions/Approve".
        String url = wctx.getString("baseurl") + "/objects/documents/actions/" + workflowName;
        params.set("url", url);
        
        // Set request method
        params.set("requesttype", "post");
        
        params.set("repeatelementxpath", "/json/data");
        
        // Add request payload
        String postData = buildPostData(wctx);
        params.set("postdata", postData);
        
        try 
        {
            // Make the API request
            wctx.execute(new VaultResponseHandler(), params, this);
        }
        catch (Exception e) 
        {
            // Any failure during the request, whatever its type, is rethrown as a SqlException.
            throw QueryUtils.rethrowAsSqlException(e);
        }
    }
    
    private String buildPostData(WorkflowContext wctx)
        throws SqlException
    {
        StringBuilder postData = new StringBuilder();
        boolean first = true;
        DataRow actionParams = wctx.getParameters();
        
        // Add string parameters
        for (String name : actionParams.names())
        {
            if (PlatformInfo.equalsIgnoreCase(name, "WorkflowName") || PlatformInfo.equalsIgnoreCase(name, "")) 
            {
                continue; // Skip the document workflow attribute
            }
            
            if (PlatformInfo.equalsIgnoreCase(name, "@x-http-method") || PlatformInfo.equalsIgnoreCase(name, "operationname"))
            {
                continue;
            }
            
            if (PlatformInfo.isEmpty(actionParams.get(name)))
            {
                continue;
            }
            // "&" goes before every written pair except the first, because skipped parameters
            // leave first unchanged.
            if (!first)
            {
                postData.append("&");
            }

            // Check for description length (max 128 characters)
            if (PlatformInfo.equalsIgnoreCase(name, "description__sys") && !PlatformInfo.isEmpty(actionParams.get(name)))
            {
                String encodedDesc = PlatformInfo.urlEncode(actionParams.get(name));
                // The 128-character limit is checked on the raw value, not on the encoded one, and
                // exceeding it throws 393220. The key is written as description__sys whatever case
                // the parameter name had.
                if (actionParams.get(name).length() > 128)
                {
                    throw Exceptions.create(393220, ErrorCategory.DATA_SOURCE,
                    "The description exceeds the maximum length of 128 characters. Please shorten the description and try again.");
                }
            
                postData.append("description__sys=").append(encodedDesc);
            }
            else if (!PlatformInfo.isEmpty(actionParams.get(name)))
            {
                postData.append(PlatformInfo.urlEncode(name))
                        .append("=")
                        .append(PlatformInfo.urlEncode(actionParams.get(name)));
            }
            
            first = false;
        }
        
        return postData.toString();
    }

    /**
     * Copies record_url, record_id__v and workflow_id into RecordUrl, RecordId and WorkflowId,
     * then adds the row. It depends on ctx having been set by execute.
     */
    @Override
    public void processRow(DataRow actionParams)
        throws SqlException 
    {
        ctx.set("RecordUrl", actionParams.get("record_url"));
        ctx.set("RecordId", actionParams.get("record_id__v"));
        ctx.set("WorkflowId", actionParams.get("workflow_id"));
        ctx.addRow();
    }

    @Override
    public String getName()
    {
        return "";
    }
}
