package ElteTo;

/**
 * The base of the driver's operations: initialize gives it the context, its inputs as parameters,
 * the connection, and request settings.
 */
public abstract class WorkflowActionBase {

	protected WorkflowContext context;
	protected DataRow parameters;
	protected ServiceContext connection;
	protected OpSettings opSettings;

	public void initialize(WorkflowContext context) throws SqlException {
		this.context = context;
		this.parameters = context.getParameters();
		this.connection = context.getConnection();
		this.opSettings = new OpSettings();
	}
}
