/*
 * Configures one Vault REST call. createExtractor picks how the reply is read, while
 * prepareRequest and prepareSession fill in the content type, the describe header and the session
 * id. handleError turns the error message text into a retryable, session, request or non-fatal
 * error. The boolean flags are set through the setters and read by these hooks, so they must be
 * set before the call runs. handleError and prepareSession share the connection's _sessionid and
 * _sessioninvalidated properties.
 */
package ElteTo;

public class VaultResponseHandler extends RestOperationHandler {
    /**
     * setVaultMode also sets this flag; when true, no paging fields are mapped, and errors that
     * reach the end of handleError become non-fatal.
     */
    private boolean skipPagination = false;
    private boolean describeQuery = false;
    /**
     * Lets "does not exist" errors through as non-fatal request errors, and makes other unmatched
     * errors non-fatal as well.
     */
    private boolean allowMissing = false;
    private boolean jsonPaging = false;
    private boolean rethrowNotFound = false;
    private boolean rawOutput = false;
    
    @Override
    public ResultExtractor createExtractor() throws SqlException {
    	// The checks run in priority order: raw output wins over the file writer, which wins over
    	// either JSON extractor; request must be an OpSettings to reach the file writer check.
    	if(rawOutput) {
    		return new RawExtractor(context);
    	}
        if (((OpSettings)request).getOutputMode() == OutputMode.FILEWRITER) {
            return new FileExtractor(context, context.getString("downloadLocation"));
        }
        JsonExtractor ex;
        if (jsonPaging) {
            ex = new PagedJsonExtractor(context);
        } else {
            ex = new JsonExtractor(context, false);
        }
        ex.settings.setMode(1);
        // Paging fields are mapped only for normal queries, and several source paths share one
        // target name; for example, both /json/responseDetails/size and /json/size feed
        // response_size.
        if (!describeQuery && !skipPagination) {
            ex.mappings.put("/json/responseDetails/pagesize", "limit");
            ex.mappings.put("/json/responseDetails/pageoffset", "offset");
            ex.mappings.put("/json/responseDetails/size", "response_size");
            ex.mappings.put("/json/responseDetails/total", "totalRecords");
            ex.mappings.put("/json/responseDetails/next_page", "nextpage");
            ex.mappings.put("/json/responseDetails/page_size", "pagesize");
            ex.mappings.put("/json/responseDetails/offset", "pageoffset");
            ex.mappings.put("/json/limit", "limit2");
            ex.mappings.put("/json/responseDetails/limit", "limit3");
            ex.mappings.put("/json/start", "start");
            ex.mappings.put("/json/size", "response_size");
            ex.mappings.put("/json/responseStatus", "responseStatus");
        }
        ex.initialize();
        return ex;
    }

    @Override
    public void prepareRequest() throws SqlException {
        // The form content type is only a default and never replaces one that is already set.
        if (request.getContentType() == null) {
            request.setContentType("application/x-www-form-urlencoded");
        }
        if (describeQuery) {
            request.setHeader("X-VaultAPI-DescribeQuery", "true");
        }
    }

    @Override
    public void prepareSession() throws SqlException {
        //Set up session before requesting the Output
        ServiceContext serviceConnection = (ServiceContext)context.getAttribute("connection");
        // Once handleError has marked the session invalid, no session id is attached; otherwise
        // the connection's _sessionid is used, with coalesce falling back to the context's value.
        if(!PlatformInfo.toBoolean(serviceConnection.getProperty("_sessioninvalidated"), false)){
          request.setSessionId(PlatformInfo.coalesce(serviceConnection.getProperty("_sessionid"), context.getString("_sessionid")));
        } 
    }

    @Override
    public void handleError(Exception thrown) throws SqlException {  
        try {
            // If the parent handler does not throw, this method returns with no further action.
            super.handleError(thrown);
        } catch (SqlException ex) {
            String errmessage = PlatformInfo.getMessage(ex);
            // This test comes first, so a message naming SUCCESS or WARNING is dropped even if it
            // also holds one of the codes below.
            if (PlatformInfo.contains(errmessage, "SUCCESS", true) || PlatformInfo.contains(errmessage, "WARNING", true)) {
                return;
            }
            
            //HANDLE TOO MANY REQUESTS
            if(PlatformInfo.contains(errmessage, "API_LIMIT_EXCEEDED", true)) {
              
              RetryPolicy wait = new RetryPolicy();
              
              if(response.getHeaders().containsKey("x-vaultapi-retryafter")) {
                // The header value is multiplied by 1000, so "5" gives a 5000 delay; a value that
                // does not parse gives 0, and without the header the RetryPolicy default stays.
                wait.setDelay(1000*PlatformInfo.toInt((String)response.getHeaders().get("x-vaultapi-retryafter"), 0));
              }
              
              throw Exceptions.retryable(new ErrorInfo.Builder().category(ErrorCategory.HTTP).code(262146).build(), wait, ex);
            }
            
            if(PlatformInfo.contains(errmessage, "INVALID_SESSION_ID", true)) {
              //Revoke the session
              ServiceContext serviceConnection = (ServiceContext)context.getAttribute("connection");
              // Marks the shared connection so that later prepareSession calls stop sending the
              // stale id.
              serviceConnection.setProperty("_sessioninvalidated", "true");
              serviceConnection.setProperty("_sessionid", "");
              throw Exceptions.sessionError(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, errmessage), ex);
            }
            
            // Known not-found and access messages are either rethrown as they are or turned into a
            // request error; with allowMissing, "does not exist" goes to the branch below.
            if(PlatformInfo.contains(errmessage, "Invalid value", true) || PlatformInfo.contains(errmessage, "value doesn't resolve to a valid", true) || PlatformInfo.contains(errmessage, "could not be found", true) || PlatformInfo.contains(errmessage, "INSUFFICIENT_ACCESS", true) || PlatformInfo.contains(errmessage, "Requested version not found", true) || PlatformInfo.contains(errmessage, "Document Version not found", true) || (!allowMissing && PlatformInfo.contains(errmessage, "does not exist", true)) || PlatformInfo.contains(errmessage, "Document not found", true)) {
              // With rethrowNotFound the original exception is kept; otherwise it becomes a
              // request error with code 262146 carrying the same message.
              if(rethrowNotFound) {
                throw ex;
              } else {
                throw Exceptions.requestError(new ErrorInfo.Builder().code(262146).category(ErrorCategory.HTTP).message(PlatformInfo.getMessage(ex)).build(), ex);
              }
            }
            
            //Suppress the exception and just raise a warning
            if(allowMissing && PlatformInfo.contains(errmessage, "does not exist", true)) {
              throw Exceptions.requestError(new ErrorInfo.Builder().code(262146).category(ErrorCategory.HTTP).message(PlatformInfo.getMessage(ex)).build(), ex).setFatal(false);
            }
            
            if(skipPagination || allowMissing) {
              //Suppress the exception, and just warn
              throw Exceptions.wrap((Throwable) ex).setFatal(false);
            }
            
            throw ex;
        }
    }

    /**
     * @param skipPagination the skipPagination to set
     */
    public void setSkipPagination(boolean skipPagination) {
        this.skipPagination = skipPagination;
    }

    /**
     * @param describeQuery the describeQuery to set
     */
    public void setDescribeQuery(boolean describeQuery) {
        this.describeQuery = describeQuery;
    }
    
    public void setAllowMissing(boolean allowMissing) {
        this.allowMissing = allowMissing;
    }

    public void setJsonPaging(boolean jsonPaging) {
        this.jsonPaging = jsonPaging;
    }

    public void setRethrowNotFound(boolean rethrowNotFound) {
        this.rethrowNotFound = rethrowNotFound;
    }

    /** The answer is Vault metadata, read whole with no paging. */
    public void setVaultMode(boolean vaultMode) {
      this.skipPagination = vaultMode;
    }

    public void setRawOutput(boolean rawOutput) {
      this.rawOutput = rawOutput;
    }
}
