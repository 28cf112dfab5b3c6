/*
 * Reads JSON in lenient mode and, on top of the base handler, watches the path of the current
 * token. An opening brace at a path containing nodes/nodes/properties flushes the parser, starts a
 * nodes section and sets a new path prefix. Property names under /nodes/properties then receive
 * the configured value for the matching /json/binder/nodes path, if one is present.
 */
package ElteTo;

public class BinderNodeParser extends JsonTokenHandler {

   public BinderNodeParser(WorkflowContext context) throws SqlException {
      super(context);
      this.parser.setLenient(true);
   }

   @Override
   public void onToken(String value) {
      super.onToken(value);

      try {
         String path = this.pathStack.pathOf(this.position);
         if (value.equals("{") && PlatformInfo.contains(path, "nodes/nodes/properties", true)) {
            this.parser.flush();
            this.beginNodes();
            this.parser.setPathPrefix("/json/binder/nodes");
            return;
         }
      } catch(Exception ex) {
         // onToken declares no checked exceptions, so any failure is kept in error and is not
         // thrown.
         this.error = ex;
      }

   }

   @Override
   protected void onPropertyName(String propertyName) throws SqlException {
      String path = this.pathStack.pathOf(this.position);
      if (PlatformInfo.contains(path, "/nodes/properties/" + propertyName, true)) {
         String propertyPath = "/json/binder/nodes/properties/" + propertyName;
         // Names with no configured value are skipped, so nothing is added for them.
         if (this.properties.containsKey(propertyPath)) {
            parser.addValue(propertyPath, (String)this.properties.get(propertyPath), this.context);
          }
      }
   }

}
