package ElteTo;

import java.util.List;

/**
 * Runs a request against an ActionContext as a task on the context's connection.
 */
public class ProcedureExecutor implements WorkItem
{
  /**
   * An ActionContext execute against.
   */
  private final ActionContext context;

  /**
   * The request.
   */
  private final ServiceMessage request;

  /**
   * The associated options.
   */
  private final WorkflowAction options;

  /**
   * If true the results are collected.
   */
  private final boolean singleResult;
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
  public ServiceMessage[] results;

  /**
   * Creates a new object.
   */
  private ProcedureExecutor(ActionContext ctx, ServiceMessage req, WorkflowAction opts, boolean mult, OpSettings st, Action bt)
  {
    this.context = ctx;
    this.request = req;
    this.options = opts;
    // Despite its name, a true value makes execute collect results through executeForResults.
    this.singleResult = mult;
    this.settings =st;
    this.batch =bt;
  }

  /**
   * Creates a new object without options.
   */
  private ProcedureExecutor(ActionContext ctx, ServiceMessage req)
  {
    // Without options the executor collects results.
    this(ctx, req, null, true,null, null);
  }

  /**
   * Creates a new object.
   */
  private ProcedureExecutor(ActionContext ctx, ServiceMessage req, WorkflowAction opts)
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
    if(this.singleResult)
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
  public List<ServiceMessage> getResults()
  {
    // Callers must read the public results field instead.
    return null;
  }

  /**
   * Static helper used to run an ActionContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   * @param opts
   *          The options to apply for the request
   */
  public static void run(ActionContext ctx, ServiceMessage req, WorkflowAction opts) throws ProcedureException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ConnectionTask task = new ConnectionTask(cnx, new ProcedureExecutor(ctx, req, opts));
    // The task is run with false in every helper here.
    task.run(false);
  }

  /**
   * Static helper used to run an ActionContext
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
  public static void runWithSettings(ActionContext ctx, ServiceMessage req, WorkflowAction opts, OpSettings settings, Action batchSettings)
      throws ProcedureException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ConnectionTask task = new ConnectionTask(cnx, new ProcedureExecutor(ctx, req, opts,false,settings,batchSettings));
    task.run(false);
  }
  
  /**
   * Static helper used to run an ActionContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   */
  public static ServiceMessage[] runAll(ActionContext ctx, ServiceMessage req) throws ProcedureException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ProcedureExecutor bt = new ProcedureExecutor(ctx, req);
    ConnectionTask task = new ConnectionTask(cnx, bt);
    task.run(false);
    // Results are read back from the executor after the task has run; they stay null if execute
    // did not reach the collecting call.
    return bt.results;
  }

  /**
   * Static helper used to run an ActionContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   * @param settings
   *          The optional settings to apply for the request.
   */
  public static ServiceMessage[] runAllWithSettings(ActionContext ctx, ServiceMessage req, OpSettings settings, Action batchSettings) throws ProcedureException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ProcedureExecutor bt = new ProcedureExecutor(ctx, req, null, true,settings,batchSettings);
    ConnectionTask task = new ConnectionTask(cnx, bt);
    task.run(false);
    return bt.results;
  }
  
  /**
   * Static helper used to run an ActionContext
   * 
   * @param ctx
   *          The Context to run.
   * @param req
   *          The request to run.
   * @param count
   *          The count passed to the task.
   */
  public static ServiceMessage[] runCounted(ActionContext ctx, ServiceMessage req, int count) throws ProcedureException
  {
    ServiceContext cnx = (ServiceContext) ctx.getAttribute("connection");
    ProcedureExecutor bt = new ProcedureExecutor(ctx, req);
    // This is the only helper that passes a count and the connection's timeout to the task.
    ConnectionTask task = new ConnectionTask(cnx, bt, count, ConnectionTask.getTimeout(cnx));
    task.run(false);
    return bt.results;
  }
}
