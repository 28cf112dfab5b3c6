/*
 * Bit flags for result-set fetching, with shared instances for common values. computeFlags starts
 * from the current flags and clears a plain ONCE when the session fetch count is at most 1, in
 * batch mode, or for statements other than SELECT and GETDELETED. It adds PAGED when client paging
 * is enabled and the query has a limit whose row count is zero or less. Each call ends by setting
 * the current flags back to the base flags.
 */
package ElteTo;

/**
 * Holds information about resultset fetching modes.
 */
public class FetchFlags {

   public static int NONE = 0;
   public static int ONCE = 1;
   public static int ROWS = 2;
   public static int PAGED = 4;
   public static int STREAM = 8;

   public static FetchFlags ONCE_FLAGS = new FetchFlags(ONCE);
   public static FetchFlags NONE_FLAGS = new FetchFlags(NONE);
   public static FetchFlags ROWS_FLAGS = new FetchFlags(ROWS);
   public static FetchFlags STREAM_FLAGS = new FetchFlags(STREAM);

   private int baseFlags;
   private int currentFlags;

   public FetchFlags(int flags) {
      baseFlags = flags;
      currentFlags = flags;
   }

   protected FetchFlags() {
      this(NONE);
   }

   public int computeFlags(VaultConnection aConnection, ExecutionContext aContext) {
      int f = currentFlags;
      QueryModel tm = aContext.getQueryModel();
      StatementType optype = tm.getQuery().getOperation();
      if (currentFlags == ONCE) {
         if (!(aContext.getSession().getFetchCount() > 1) || ConnectionUtils.isBatchMode(aConnection) || (optype != StatementType.SELECT && optype != StatementType.GETDELETED)) {
            // NONE is 0, so this clears every bit; the test above runs only when the current flags
            // are exactly ONCE.
            f &= NONE;
         }
      }
      if (aConnection instanceof ServiceContext) {
         ServiceContext sc = (ServiceContext)aConnection;
         if (sc.isEnabled(DriverSetting.ClientPagingMode)) {
            LimitClause lc = tm.getQuery().getLimit();
            // With no LIMIT clause PAGED is not added.
            if (lc != null && lc.getRowCount() <= 0)
               f |= PAGED;
         }
      }
      currentFlags = baseFlags;
      return f;
   }

   protected PaginationInfo createCursor(VaultConnection aConnection, ExecutionContext aContext) {
      return null;
   }
}
