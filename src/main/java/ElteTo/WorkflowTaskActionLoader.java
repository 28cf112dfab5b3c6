/*
 * Reads TaskId and TaskActionName, fetches that task action with one GET that carries the session
 * id, and turns the JSON reply into one output row. On a SUCCESS status, each non-blank trimmed
 * field is copied into its output column. Any other status raises an HTTP-category error carrying
 * the first error message.
 */
package ElteTo;

/**
 * Stored procedure GetObjectWorkflowTaskActionDetails: fetches a workflow
 * task action and returns its name, label, type, description and controls.
 */
public class WorkflowTaskActionLoader extends WorkflowActionBase implements ActionCallback {
	public WorkflowTaskActionLoader() {
		
	}
	
	@Override
	public void execute(WorkflowContext c) 
			throws SqlException {
		super.initialize(c);
		
		String taskId, actionName;
				
		taskId = parameters.get("TaskId");
		actionName = parameters.get("TaskActionName");
		
		// Both values go into the URL path as given, so if either is blank the call fails here
		// with error 393219 before any request is sent.
		if (PlatformInfo.isEmpty(taskId) || PlatformInfo.isEmpty(actionName)) {
			throw Exceptions.create(393219, ErrorCategory.SQL, 
					new String [] {"exception.required_columns", "TaskId, TaskActionName"},
					"{0} are required for executing {1} stored procedure.", "TaskId and TaskActionName",
					"GetObjectWorkflowTaskActionDetails");
		}
				
		HttpRequest request;
		ResponseBuffer result;
		
		String url = c.getProperty("baseurl") + "/objects/objectworkflows/tasks/" + taskId + "/actions/" + actionName;
		request = MetadataProvider.createHttpRequest(connection);
		request.setUrl(url);
		// The session id is taken from the _sessionid parameter.
		request.setSessionId(parameters.get("_sessionid"));
		
		result = new ResponseBuffer();
		HttpExecutor exec = new HttpExecutor(request);
		exec.setResponseHandler(result);
		
		try {
			exec.execute();
		} catch (Exception e) {
			throw Exceptions.wrap(e);
		} finally {
			// The executor is closed on every path, and any failure during the request is
			// rewrapped by Exceptions.wrap.
			exec.close();
		}
		
		String response = result.getBody();
		
		// parse the response
		JsonQuery root = new JsonQuery();
		root.setOptions("StringProcessingOptions=3");
		root.load(response);
		String resultStatus = null;
		root.select("/json/responseStatus");
		// Only a trimmed status that equalsText matches to SUCCESS takes the output branch; any
		// other status is handled as a failure.
		resultStatus= PlatformInfo.trim(root.getText());
		if(PlatformInfo.equalsText(resultStatus, "SUCCESS")){
			// No error in request submission
                try{
                    root.select("/json/data/name");				
				    if(!PlatformInfo.isEmpty(PlatformInfo.trim(root.getText()))){
					    c.setOutput("Name", PlatformInfo.trim(root.getText()));
					}
					
					root.select("/json/data/label");				
                    if(!PlatformInfo.isEmpty(PlatformInfo.trim(root.getText()))){
                        c.setOutput("Label", PlatformInfo.trim(root.getText()));
                    }
					
					root.select("/json/data/type");				
                    if(!PlatformInfo.isEmpty(PlatformInfo.trim(root.getText()))){
                        c.setOutput("Type", PlatformInfo.trim(root.getText()));
                    }
					
					root.select("/json/data/description");				
                    if(!PlatformInfo.isEmpty(PlatformInfo.trim(root.getText()))){
                        c.setOutput("Description", PlatformInfo.trim(root.getText()));
                    }
					
					root.select("/json/data/controls");				
                    if(!PlatformInfo.isEmpty(PlatformInfo.trim(root.getContent()))){
                        c.setOutput("ControlsAggregate", PlatformInfo.trim(root.getContent()));
                    }
					
					// Columns whose trimmed value is blank are left unset, but the row is still
					// added, so each successful call yields exactly one row.
					c.addRow();
				} catch (Exception e) {
					throw Exceptions.wrap(e);
				}
		} else {
			// request failed: report the first error message
			root.select("/json/errors/[1]/message");
			// Error 262146 carries the trimmed message of the first entry in the errors array.
			throw Exceptions.create(262146, ErrorCategory.HTTP, PlatformInfo.trim(root.getText()));
		}
	}


	@Override
	public String getName() {
		return "";
	}
}
