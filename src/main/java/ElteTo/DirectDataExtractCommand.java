/*
 * Builds and sends a GET request to the directdata files path, using the ExtractType, StartTime
 * and StopTime parameters. execute checks each given value, adds it to the query string and hands
 * the request to the workflow context with this object as the callback. processRow then turns each
 * response row into one output row. execute must run before processRow, because it stores the
 * context that processRow writes to.
 */
package ElteTo;

import java.util.ArrayList;

/**
 * For DirectData calls
 */
public class DirectDataExtractCommand extends WorkflowActionBase implements WorkflowAction, ActionCallback
{

	/**
	 * Set by execute and read by processRow.
	 */
	private WorkflowContext context;

    @Override
    public void execute(WorkflowContext context) throws SqlException{

	    // Base setup runs first; parameters, read below, is an inherited field.
	    super.initialize(context);
	    
	    this.context = context;
	   
	    
	    // Prepare the URL
	    ArrayList paramArray = new ArrayList();
	    
	    String baseurl = context.getString("baseurl");
	    baseurl += "/services/directdata/files";

	    String strExtractType = parameters.get("ExtractType");

        DateValue startTime = null;
        DateValue stopTime = null;
        String strStartTime = parameters.get("StartTime");
        String strStopTime = parameters.get("StopTime");
        DateValue utcNow = DateValue.now();
	    
	    // An empty ExtractType is allowed and sends no extract_type; any other value must match
	    // one of the three names ignoring case, so FULL_DIRECTDATA passes and anything else
	    // throws.
	    if (PlatformInfo.isEmpty(strExtractType)
                || PlatformInfo.equalsIgnoreCase(strExtractType, "incremental_directdata")
                || PlatformInfo.equalsIgnoreCase(strExtractType, "full_directdata")
                || PlatformInfo.equalsIgnoreCase(strExtractType, "log_directdata")
        )
        {
            // Do Nothing
        } else {
            throw Exceptions.create(393220, ErrorCategory.SQL,
                    "{0} is not a valid ExtractType. Supported values for ExtractType are: incremental_directdata, full_directdata, or log_directdata.",
                    strExtractType);
        }


        // Lowercased so mixed-case input that passed the check above is sent as, for example,
        // full_directdata.
        if (!PlatformInfo.isEmpty(strExtractType)) {
            paramArray.add(new NamedValue("extract_type", strExtractType.toLowerCase()));
        }

        if (!PlatformInfo.isEmpty(strStartTime)) {

            // Each time is reformatted to minute precision with a zone offset, so any seconds in
            // the input are dropped from the request.
            startTime = DateValue.parse(strStartTime, false, true);
            paramArray.add(new NamedValue("start_time", startTime.format("yyyy-MM-dd'T'HH:mmZ")));
        }

        if (!PlatformInfo.isEmpty(strStopTime)) {
            stopTime = DateValue.parse(strStopTime, false, true);
            paramArray.add(new NamedValue("stop_time", stopTime.format("yyyy-MM-dd'T'HH:mmZ")));
        }


        // The order check runs only when both times are given; equal start and stop times pass.
        if ( (startTime != null && stopTime != null) ) {

            if(startTime.toMillis() > stopTime.toMillis()) {
                throw Exceptions.create(393220, ErrorCategory.SQL,
                        "StartDate should not be greater than EndDate.");


            }

        }


        // Compared in UTC against the moment execute began; a time equal to that moment passes.
        if(startTime != null) {
            if(startTime.toUtcMillis() > utcNow.toUtcMillis()) {
                throw Exceptions.create(393220, ErrorCategory.SQL,
                        "{0} should not be in the future. Please provide a valid DateTime value.", "StartTime");
            }
        }

        if(stopTime != null) {
            if(stopTime.toUtcMillis() > utcNow.toUtcMillis()) {
                throw Exceptions.create(393220, ErrorCategory.SQL,
                        "{0} should not be in the future. Please provide a valid DateTime value.", "StopTime");
            }
        }

        // The query string carries only the values added above, in the order extract_type,
        // start_time, stop_time.
        baseurl += MetadataProvider.buildQueryString(paramArray);
	    
        VaultResponseHandler responseHandler = new VaultResponseHandler();
        responseHandler.setRawOutput(true);
	    
        // url and requesttype go into the same parameters the user values came from, and the
        // context returns rows through this object's processRow.
        parameters.set("url", baseurl);
        parameters.set("requesttype", "get");
        
        context.execute(responseHandler, parameters, this);    	
	}

    
	@Override
	public String getName()
	{
		return "";
	}

	//************************************************************
	//* WorkflowAction functions
	//************************************************************
	
	@Override
	public void processRow(DataRow response) throws SqlException
	{		
		// Add result to context
		context.setValue("ResponseAggregate", response.get("response"));
		// Each response row yields one output row: the value is set first, then addRow commits it.
		context.addRow();
	}

}
