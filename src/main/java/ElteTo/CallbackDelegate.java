/*
 * Forwards each ReportListener callback to an optional wrapped listener and does nothing when none
 * was given, and also owns a ScriptParser used by parseText. The constructors chain to the
 * three-argument one, which builds the parser with this delegate as its listener and with the
 * given object, or the delegate itself when that is null, as its this-object. Setup runs with the
 * parser's initializing flag raised and leaves the parser disabled in mode 0 with an empty prefix
 * and suffix. parseText turns a DnsException from the parser into an EngineRuntimeException.
 */
package ElteTo;

public class CallbackDelegate implements ReportListener {

   private ScriptParser parser = null;
   private ReportListener listener = null;

   public CallbackDelegate() {
      this(null);
   }

   public CallbackDelegate(ReportListener listener) {
      this(listener, null);
   }

   public CallbackDelegate(ReportListener listener, Object thisObject) {
      this.listener = listener;
      try {
         parser = new ScriptParser(this, (thisObject==null) ? this : thisObject);
         // The setters run with initializing raised; it is lowered after the try block, so this
         // also happens when a setter throws a DnsException that the empty catch swallows.
         parser.initializing = true;
         parser.setEnabled(false);
         parser.setMode(0);
         parser.setPrefix("");
         parser.setSuffix("");
      }
      catch (DnsException e) {
      }
      parser.initializing = false;
   }

   public String parseText(String text) {
      try {
         return parser.parse(text);
      }
      catch (DnsException e) {
         // Wraps the checked DnsException in an unchecked exception, so callers of parseText need
         // no throws clause.
         throw new EngineRuntimeException(e);
      }
   }

   @Override
   public void logEntry(String sql, String command, int tag, String tagString) {
      // Every log method follows this pattern: with a null listener the call is a no-op.
      if (listener != null)
         listener.logEntry(sql, command, tag, tagString);
   }

   @Override
   public void logTriple(String command, String cols, String tables) {
      if (listener != null)
         listener.logTriple(command, cols, tables);
   }

   @Override
   public void flush() {
      if (listener != null)
         listener.flush();
   }

   @Override
   public void logWarning(String sql, String command, int tag, String tagString) {
      if (listener != null)
         listener.logWarning(sql, command, tag, tagString);
   }

   @Override
   public void logError(int recType, String text) {
      if (listener != null)
         listener.logError(recType, text);
   }

   @Override
   public void logMessage(String command, String cols) {
      if (listener != null)
         listener.logMessage(command, cols);
   }

   @Override
   public void logRecord(String command, String cols, String tables, String params) {
      if (listener != null)
         listener.logRecord(command, cols, tables, params);
   }

   @Override
   public void logDetail(String column, String table, String usage) {
      if (listener != null)
         listener.logDetail(column, table, usage);
   }

   @Override
   public void logNotice(String command, String file, String source) {
      if (listener != null)
         listener.logNotice(command, file, source);
   }

   @Override
   public void logText(String command) {
      if (listener != null)
         listener.logText(command);
   }

   @Override
   public void logExtra(String command, String cols, String tables, String params) {
      if (listener != null)
         listener.logExtra(command, cols, tables, params);
   }

   @Override
   public void logFull(int level, String command, int option, String cols, String tables, String params, String items, int flags) {
      if (listener != null)
         listener.logFull(level, command, option, cols, tables, params, items, flags);
   }
}
