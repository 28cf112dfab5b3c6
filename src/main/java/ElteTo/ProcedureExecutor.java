package ElteTo;

import java.util.List;

/**
 * Runs a request against an WorkflowContext as a task on the context's connection.
 */
public class ProcedureExecutor implements WorkItem
{
  /**
   * An WorkflowContext execute against.
   */
  private final WorkflowContext context;

  /**
   * The request.
   */
  private final DataRow request;

  /**
   * The associated options.
   */
  private final WorkflowAction options;

  /**
   * If true the results are collected.
   */
  private final boolean collectResults;
  /**
   * The settings to apply for the request.
   */
  private final OpSettings settings;
  
  /**
   * The batchSettings to apply for the request.
   */
  private final Action batch;

  /**
   * The collected results.
   */
  public DataRow[] results;

  /**
   * Creates a new object.
   */
  private ProcedureExecutor(WorkflowContext ctx, DataRow req, WorkflowAction opts, boolean mult, OpSettings st, Action batchAction)
  {
    this.context = ctx;
    this.request = req;
    this.options = opts;
    this.collectResults = mult;
    this.settings =st;
    this.batch =batchAction;
  }

  /**
   * Creates a new object without options.
   */
  private ProcedureExecutor(WorkflowContext ctx, DataRow req)
  {
    // Without options the executor collects results.
    this(ctx, req, null, true,null, null);
  }

  /**
   * Creates a new object.
   */
  private ProcedureExecutor(WorkflowContext ctx, DataRow req, WorkflowAction opts)
  {
  	// With options the executor runs without collecting results, so results stays null.
  	this(ctx,req,opts,false,null,null);
  }

  /**
   * Runs the request.
   */
  @Override
  public void execute() throws Exception
  {
    // Settings are stored on the context before the batch action and the request run, so both can
    // see them.
    if(null!=settings) context.setAttribute("OpSettings",settings);
    if(null!=batch) batch.execute();
    if(this.collectResults)
    {
    	this.results = context.executeForResults(new VaultResponseHandler(),request);
    }
    else
    {
      VaultResponseHandler handler = new VaultResponseHandler();
      if(null!=options)
        context.execute(handler,request,options);
      else
      	context.execute(handler,request);
    }
  }

  /**
   * Always returns null; the results are kept in {@link #results}.
   */
  @Override
  public List<DataRow> getResults()
  {
    // Callers must read the public results field instead.
    return null;
  }

  /**
   * Static helper used to run an WorkflowContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   * @param opts
   *          The options to apply for the request
   */
  public static void run(WorkflowContext ctx, DataRow req, WorkflowAction opts) throws SqlException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ConnectionTask task = new ConnectionTask(cnx, new ProcedureExecutor(ctx, req, opts));
    // The task is run with false in every helper here.
    task.run(false);
  }

  /**
   * Static helper used to run an WorkflowContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   * @param opts
   *          The options to apply for the request
   * @param settings
   *          The optional settings to apply for the request.
   */
  public static void runWithSettings(WorkflowContext ctx, DataRow req, WorkflowAction opts, OpSettings settings, Action batchSettings)
      throws SqlException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ConnectionTask task = new ConnectionTask(cnx, new ProcedureExecutor(ctx, req, opts,false,settings,batchSettings));
    task.run(false);
  }
  
  /**
   * Static helper used to run an WorkflowContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   */
  public static DataRow[] runAll(WorkflowContext ctx, DataRow req) throws SqlException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ProcedureExecutor procExecutor = new ProcedureExecutor(ctx, req);
    ConnectionTask task = new ConnectionTask(cnx, procExecutor);
    task.run(false);
    // Results are read back from the executor after the task has run; they stay null if execute
    // did not reach the collecting call.
    return procExecutor.results;
  }

  /**
   * Static helper used to run an WorkflowContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   * @param settings
   *          The optional settings to apply for the request.
   */
  public static DataRow[] runAllWithSettings(WorkflowContext ctx, DataRow req, OpSettings settings, Action batchSettings) throws SqlException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ProcedureExecutor procExecutor = new ProcedureExecutor(ctx, req, null, true,settings,batchSettings);
    ConnectionTask task = new ConnectionTask(cnx, procExecutor);
    task.run(false);
    return procExecutor.results;
  }
  
  /**
   * Static helper used to run an WorkflowContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   * @param count
   *          The count passed to the task.
   */
  public static DataRow[] runCounted(WorkflowContext ctx, DataRow req, int count) throws SqlException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ProcedureExecutor procExecutor = new ProcedureExecutor(ctx, req);
    // This is the only helper that passes a count and the connection's timeout to the task.
    ConnectionTask task = new ConnectionTask(cnx, procExecutor, count, ConnectionTask.getTimeout(cnx));
    task.run(false);
    return procExecutor.results;
  }
}
