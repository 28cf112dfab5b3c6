/*
 * Rewrites CAST calls in place: matches picks function calls named CAST in any case, and rewrite
 * checks the second argument. When that argument is a literal naming a signed or unsigned integer
 * type, rewrite swaps it for a STRING value of INT or BIGINT.
 */
package ElteTo;

/**
 * Replaces the SIGNED and UNSIGNED integer target types of CAST calls
 * with INT and BIGINT.
 */
final class CastTypeRewriter implements FunctionRewriter {
  private final static Value intType = new Value(DataType.STRING, "INT");
  private final static Value longType = new Value(DataType.STRING, "BIGINT");

  @Override
  public Expression rewrite(ObjectRecord expr) throws Exception {
    FunctionCall cast = (FunctionCall) expr;
    RowList args = cast.getArguments();
    // Index 1 holds the target type, so the call needs at least two arguments.
    Expression type = (Expression) args.get(1);

    if (type.isLiteral()) {
      String t = type.getValue().getString("");

      if (PlatformInfo
          .equalsIgnoreCase("SIGNED INTEGER", t) //$NON-NLS-1$
          || PlatformInfo.equalsIgnoreCase("SIGNED INT", t)) { //$NON-NLS-1$

        args.remove(type);
        args.add(intType);
      }

      // Both checks test the original text t, so at most one fires; "unsigned int" runs only this
      // block and adds BIGINT.
      if (PlatformInfo
          .equalsIgnoreCase("UNSIGNED INTEGER", t) //$NON-NLS-1$
          || PlatformInfo.equalsIgnoreCase("UNSIGNED INT", t)) { //$NON-NLS-1$

        args.remove(type);
        args.add(longType);
      }

    }

    return cast;
  }

  @Override
  public boolean matches(ObjectRecord expr) {
    return expr instanceof FunctionCall
        &&
        PlatformInfo.equalsIgnoreCase("CAST", expr.getName()); //$NON-NLS-1$
  }
}
