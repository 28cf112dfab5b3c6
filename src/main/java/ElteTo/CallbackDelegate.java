package ElteTo;

/**
 * Forwards every parser callback to an optional listener, and each forward is skipped when no
 * listener is set.
 */
public class CallbackDelegate implements ParserCallback {

   private ScriptParser parser = null;
   private ParserListener listener = null;

   public CallbackDelegate() {
      this(null);
   }

   public CallbackDelegate(ParserListener listener) {
      this(listener, null);
   }

   /**
    * When thisObject is null the delegate itself is passed to the parser as the this-object.
    */
   public CallbackDelegate(ParserListener listener, Object thisObject) {
      this.listener = listener;
      // A DnsException during setup is swallowed, so the parser may be left only partly
      // configured.
      try {
         parser = new ScriptParser(this, (thisObject==null) ? this : thisObject);
         parser.initializing = true;
         parser.setEnabled(false);
         parser.setMode(0);
         parser.setPrefix("");
         parser.setSuffix("");
      }
      catch (DnsException e) {
      }
      // The initializing flag is cleared even when setup failed.
      parser.initializing = false;
   }

   public String parseText(String text) {
      try {
         return parser.parse(text);
      }
      catch (DnsException e) {
         // Wrapped in a runtime exception so callers of parseText need no checked handler.
         throw new ParseRuntimeException(e);
      }
   }

   @Override
   public void commandStarted(String sql, String command, int tag, String tagString) {
      if (listener != null)
         listener.commandStarted(sql, command, tag, tagString);
   }

   @Override
   public void tablesFound(String command, String cols, String tables) {
      if (listener != null)
         listener.tablesFound(command, cols, tables);
   }

   @Override
   public void finished() {
      if (listener != null)
         listener.finished();
   }

   @Override
   public void commandFinished(String sql, String command, int tag, String tagString) {
      if (listener != null)
         listener.commandFinished(sql, command, tag, tagString);
   }

   @Override
   public void recordFound(int recType, String text) {
      if (listener != null)
         listener.recordFound(recType, text);
   }

   @Override
   public void columnsFound(String command, String cols) {
      if (listener != null)
         listener.columnsFound(command, cols);
   }

   @Override
   public void statementFound(String command, String cols, String tables, String params) {
      if (listener != null)
         listener.statementFound(command, cols, tables, params);
   }

   @Override
   public void columnUsed(String column, String table, String usage) {
      if (listener != null)
         listener.columnUsed(column, table, usage);
   }

   @Override
   public void fileIncluded(String command, String file, String source) {
      if (listener != null)
         listener.fileIncluded(command, file, source);
   }

   @Override
   public void commandFound(String command) {
      if (listener != null)
         listener.commandFound(command);
   }

   @Override
   public void statementPrepared(String command, String cols, String tables, String params) {
      if (listener != null)
         listener.statementPrepared(command, cols, tables, params);
   }

   @Override
   public void itemFound(int level, String command, int option, String cols, String tables, String params, String items, int flags) {
      if (listener != null)
         listener.itemFound(level, command, option, cols, tables, params, items, flags);
   }
}
