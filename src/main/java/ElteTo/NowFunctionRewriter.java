package ElteTo;

/**
 * Rewrites a NOW() function call as CURRENT_TIMESTAMP.
 */
final class NowFunctionRewriter implements FunctionRewriter {

   /**
    * Replaces a NOW() call with CURRENT_TIMESTAMP; other items are returned as they are.
    */
   @Override
   public Expression rewrite(ObjectRecord item) throws Exception {
      // Any item named NOW is cast to FunctionCall here without a type check, and its arguments
      // and alias are carried over.
      if (!PlatformInfo.equalsIgnoreCase("NOW", item.getName()))
         return item;
      final FunctionCall n = (FunctionCall)item;
      Expression f;
      if (item.hasAlias()) {
         f = new FunctionCall("CURRENT_TIMESTAMP", n.getAlias(), n.getArguments());
      }
      else {
         f = new FunctionCall("CURRENT_TIMESTAMP", n.getArguments());
      }
      return f;
   }

   @Override
   public boolean matches(ObjectRecord exp) {
      // Unlike rewrite, this only matches a FunctionCall with no arguments.
      if (!(exp instanceof FunctionCall))
         return false;
      FunctionCall fn = (FunctionCall)exp;
      return PlatformInfo.equalsIgnoreCase("NOW", fn.getName())
          && 0 == fn.getArguments().size();
   }
}
