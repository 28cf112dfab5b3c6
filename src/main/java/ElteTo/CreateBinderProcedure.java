/*
 * Runs initialize before reading any input, then gathers the binder's fields into one list. It
 * sends them as a form-encoded POST to the binders endpoint under baseurl. It puts out one Id row
 * for each record the answer yields under /json.
 */
package ElteTo;

/**
 * CreateBinder: a binder of Name, Type and Lifecycle (and Subtype and Classification when given);
 * the other inputs are sent as its fields. Puts out its Id.
 */
public class CreateBinderProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		java.util.List<NamedValue> fields = new java.util.ArrayList<>();
		fields.add(new NamedValue("name__v", require("Name", getName())));
		fields.add(new NamedValue("type__v", require("Type", getName())));
		fields.add(new NamedValue("lifecycle__v", require("Lifecycle", getName())));
		fields.add(new NamedValue("subtype__v", parameters.get("Subtype")));
		fields.add(new NamedValue("classification__v", parameters.get("Classification")));
		// Every other input is passed through under its own name. The six names listed are skipped
		// because five are already sent above under their field names and operationName is not one
		// of the binder's fields.
		for (String name : context.getParameters().names()) {
			if (!PlatformInfo.contains(new String[] {"Name", "Type", "Lifecycle", "Subtype", "Classification", "operationName"}, name, true)) {
				fields.add(new NamedValue(name, context.getParameters().get(name)));
			}
		}
		DataRow request = JobHelper.createRequest(context, context.getString("baseurl") + "/objects/binders", "post",
				"application/x-www-form-urlencoded", MetadataProvider.buildQuery(fields, true, false, true));
		// The answer rows are read from the /json root.
		request.set("repeatelementxpath", "/json");
		for (DataRow answer : context.executeForResults(new VaultResponseHandler(), request)) {
			context.setOutput("Id", answer.get("id"));
			context.addRow();
		}
	}

	@Override
	public String getName() {
		return "CreateBinder";
	}
}
