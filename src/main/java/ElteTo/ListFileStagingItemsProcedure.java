package ElteTo;

/**
 * ListFileStagingItems: the files and folders at Path in file staging (the root when none is
 * given), with those below when Recursive is true.
 */
public class ListFileStagingItemsProcedure extends WorkflowActionBase implements ActionCallback {

	@Override
	public void execute(WorkflowContext context) throws SqlException {
		initialize(context);
		// Without a Path the root "/" is listed.
		String path = JobHelper.encodePath(PlatformInfo.coalesce(parameters.get("Path"), "/"));
		// Recursive is false unless given; the rows are the elements under /json/data.
		listRows("get", "/services/file_staging/items" + path + "?recursive=" + PlatformInfo.toBoolean(parameters.get("Recursive"), false), null, "/json/data");
	}

	@Override
	public String getName() {
		return "ListFileStagingItems";
	}
}
