/*
 * Rewrites EXTRACT(unit, value) calls into DATEPART calls. The caller asks matches first, which
 * accepts only a two-argument EXTRACT, and only then calls rewrite. A single unit becomes one
 * named DATEPART call. A combined unit becomes nested arithmetic, left * factor + right, over one
 * DATEPART call per field. The result carries the function's own alias, or "EXTRACT" when it has
 * none. A unit that datePartFunction does not know, or a combined unit that does not split into
 * two parts, raises an SQL error.
 */
package ElteTo;

/**
 * This class handles taking an extract function with combined part values, e.g. "MINUTE_SECOND" and converting it to an arithmetic
 * expression over DATEPART calls.
 */
final class ExtractFunctionConverter implements FunctionRewriter
{

  /**
   * These shared constants are added by reference as the first DATEPART argument, so the same
   * instance appears in every call this converter produces.
   */
  private static final Value SECOND_UNIT = new Value(new TypedValue(DataType.STRING, "SECOND"));
  private static final Value MINUTE_UNIT = new Value(new TypedValue(DataType.STRING, "MINUTE"));
  private static final Value HOUR_UNIT = new Value(new TypedValue(DataType.STRING, "HOUR"));
  private static final Value DAY_UNIT = new Value(new TypedValue(DataType.STRING, "DAY"));
  private static final Value WEEK_UNIT = new Value(new TypedValue(DataType.STRING, "WEEK"));
  private static final Value MONTH_UNIT = new Value(new TypedValue(DataType.STRING, "MONTH"));
  private static final Value QUARTER_UNIT = new Value(new TypedValue(DataType.STRING, "QUARTER"));
  private static final Value YEAR_UNIT = new Value(new TypedValue(DataType.STRING, "YEAR"));
  private static final Value MICROSECOND_UNIT = new Value(new TypedValue(DataType.STRING, "MICROSECOND"));
  /**
   * Multiplying by 1000000 leaves six digits for a microsecond part, while HUNDRED leaves two
   * digits for each other field.
   */
  private static final Value MICROS_MULTIPLIER = new Value(new TypedValue(DataType.NUMBER, "1000000"));
  private static final Value HUNDRED = new Value(new TypedValue(DataType.NUMBER, "100"));

  public ExtractFunctionConverter()
  {
    super();
  }

  /**
   * Called to convert an expression. This is only called when matches(...) returns true.
   * 
   * @param expression
   *          The expression node to modify.
   * @return the converted expression.
   */
  @Override
  public Expression rewrite(ObjectRecord expression) throws Exception
  {
    // The cast holds because rewrite runs only after matches has confirmed a FunctionCall.
    FunctionCall func = (FunctionCall)expression;
    // The first parameter is the unit name and the second the date value; the unit is matched in
    // upper case, so extract(year ...) is read as EXTRACT(YEAR ...).
    String unit = ((Expression) func.getArguments().get(0)).getValue().getString("").toUpperCase(java.util.Locale.ROOT);
    Expression target = (Expression) func.getArguments().get(1);
    // Each combined unit becomes digits packed by place value. For MINUTE_MICROSECOND at
    // 12:34.567890 (minute 12, second 34) this is ((minute*100)+second)*1000000+microsecond =
    // (12*100+34)*1000000+567890 = 1234567890.
    if (unit.equals("MINUTE_MICROSECOND")) {
      // Units spanning three or more fields are built explicitly here. The generic split below
      // would multiply only the two named fields, so HOUR_SECOND would lose the minute.
      FunctionCall minute = datePartOf("MINUTE", target);
      FunctionCall second = datePartOf("SECOND", target);
      FunctionCall microsecond = datePartOf("MICROSECOND", target);
      // Only the outermost expression takes the alias, because the inner parts are built with a
      // null alias.
      if (func.hasAlias())
        return combineParts(addTimes(minute, second, HUNDRED), microsecond, MICROS_MULTIPLIER, func.getAlias());
      else
        return combineParts(addTimes(minute, second, HUNDRED), microsecond, MICROS_MULTIPLIER, "EXTRACT");
    }
    else if (unit.equals("HOUR_MICROSECOND")) {
      FunctionCall hour = datePartOf("HOUR", target);
      FunctionCall minute = datePartOf("MINUTE", target);
      FunctionCall second = datePartOf("SECOND", target);
      FunctionCall microsecond = datePartOf("MICROSECOND", target);
      if (func.hasAlias())
        return combineParts(addTimes(addTimes(hour, minute, HUNDRED), second, HUNDRED), microsecond, MICROS_MULTIPLIER, func.getAlias());
      else
        return combineParts(addTimes(addTimes(hour, minute, HUNDRED), second, HUNDRED), microsecond, MICROS_MULTIPLIER, "EXTRACT");
    }
    else if (unit.equals("HOUR_SECOND")) {
      FunctionCall hour = datePartOf("HOUR", target);
      FunctionCall minute = datePartOf("MINUTE", target);
      FunctionCall second = datePartOf("SECOND", target);
      if (func.hasAlias())
        return combineParts(addTimes(hour, minute, HUNDRED), second, HUNDRED, func.getAlias());
      else
        return combineParts(addTimes(hour, minute, HUNDRED), second, HUNDRED, "EXTRACT");
    }
    else if (unit.equals("DAY_MICROSECOND")) {
      FunctionCall day = datePartOf("DAY", target);
      FunctionCall hour = datePartOf("HOUR", target);
      FunctionCall minute = datePartOf("MINUTE", target);
      FunctionCall second = datePartOf("SECOND", target);
      FunctionCall microsecond = datePartOf("MICROSECOND", target);
      if (func.hasAlias())
        return combineParts(addTimes(addTimes(addTimes(day, hour, HUNDRED), minute, HUNDRED), second, HUNDRED), microsecond, MICROS_MULTIPLIER, func
            .getAlias());
      else
        return combineParts(addTimes(addTimes(addTimes(day, hour, HUNDRED), minute, HUNDRED), second, HUNDRED), microsecond, MICROS_MULTIPLIER, "EXTRACT");
    }
    else if (unit.equals("DAY_SECOND")) {
      FunctionCall day = datePartOf("DAY", target);
      FunctionCall hour = datePartOf("HOUR", target);
      FunctionCall minute = datePartOf("MINUTE", target);
      FunctionCall second = datePartOf("SECOND", target);
      if (func.hasAlias())
        return combineParts(addTimes(addTimes(day, hour, HUNDRED), minute, HUNDRED), second, HUNDRED, func.getAlias());
      else
        return combineParts(addTimes(addTimes(day, hour, HUNDRED), minute, HUNDRED), second, HUNDRED, "EXTRACT");
    }
    else if (unit.equals("DAY_MINUTE")) {
      // For day 5, hour 6 and minute 7, this gives (5*100+6)*100+7 = 50607.
      FunctionCall day = datePartOf("DAY", target);
      FunctionCall hour = datePartOf("HOUR", target);
      FunctionCall minute = datePartOf("MINUTE", target);
      if (func.hasAlias())
        return combineParts(addTimes(day, hour, HUNDRED), minute, HUNDRED, func.getAlias());
      else
        return combineParts(addTimes(day, hour, HUNDRED), minute, HUNDRED, "EXTRACT");
    }
    else if (unit.indexOf("_") == -1) {
      // A plain unit needs no arithmetic, so the alias goes straight onto the single DATEPART
      // call.
      if (func.hasAlias())
        return datePartFunction(func.getAlias(), unit, target);
      else
        return datePartFunction("EXTRACT", unit, target);
    }
    else {
      // This branch handles the remaining two-field units. MINUTE_SECOND, for example, gives
      // minute*100+second, and anything that does not split into exactly two parts is rejected.
      String[] parts = PlatformInfo.split(unit, "_");
      if (parts.length != 2)
        throw Exceptions.create(ErrorCategory.SQL, "The '{0}' value for parameter {1} in function '{2}' is invalid.", unit, "part", "EXTRACT");

      FunctionCall left = datePartOf(parts[0], target);
      FunctionCall right = datePartOf(parts[1], target);
      // Only a microsecond right part needs six digits: SECOND_MICROSECOND at second 3 and
      // microsecond 4 gives 3*1000000+4 = 3000004.
      Value mult = ("MICROSECOND".equals(parts[1])) ? MICROS_MULTIPLIER : HUNDRED;
      if (func.hasAlias())
        return combineParts(left, right, mult, func.getAlias());
      else
        return combineParts(left, right, mult, "EXTRACT");
    }
  }

  private FunctionCall datePartOf(String unit, Expression target) throws Exception
  {
    // A null name yields an unnamed call, used as an operand inside the arithmetic.
    return datePartFunction(null, unit, target);
  }

  private FunctionCall datePartFunction(String asString, String unit, Expression target) throws Exception
  {
    RowList parms = new RowList<>();
    // Units are compared case-sensitively, so this relies on rewrite having upper-cased them
    // already.
    if (unit.equals("MICROSECOND"))
      parms.add(MICROSECOND_UNIT);
    else if (unit.equals("SECOND"))
      parms.add(SECOND_UNIT);
    else if (unit.equals("MINUTE"))
      parms.add(MINUTE_UNIT);
    else if (unit.equals("HOUR"))
      parms.add(HOUR_UNIT);
    else if (unit.equals("DAY"))
      parms.add(DAY_UNIT);
    else if (unit.equals("WEEK"))
      parms.add(WEEK_UNIT);
    else if (unit.equals("MONTH"))
      parms.add(MONTH_UNIT);
    else if (unit.equals("QUARTER"))
      parms.add(QUARTER_UNIT);
    else if (unit.equals("YEAR"))
      parms.add(YEAR_UNIT);
    else
      throw Exceptions.create(ErrorCategory.SQL, "The '{0}' value for parameter {1} in function '{2}' is invalid.", unit, "part", "EXTRACT");
    // The arguments run unit first, then value, and every DATEPART call in one rewrite shares this
    // same target expression.
    parms.add(target);
    FunctionCall dp = null;
    if (asString != null)
      dp = new FunctionCall("DATEPART", asString, parms);
    else
      dp = new FunctionCall("DATEPART", parms);
    return dp;
  }

  private Expression addTimes(Expression left, Expression right, Value factor)
  {
    // A null alias returns the bare BinaryExpression, so it can be nested inside another
    // combineParts.
    return combineParts(left, right, factor, null);
  }

  // Builds left * factor + right, aliased when asString is given.
  private Expression combineParts(Expression left, Expression right, Value factor, String asString)
  {
    // Precedence is fixed by the tree shape, so the multiply always binds before the add without
    // any parentheses.
    BinaryExpression scaledLeft = new BinaryExpression(Operator.MULTIPLY, left, factor);
    BinaryExpression scaledSum = new BinaryExpression(Operator.PLUS, scaledLeft, right);
    if (asString == null)
      return scaledSum;
    return new AliasedExpression(asString, scaledSum);
  }

  /**
   * Determines if this rewriter is willing to handle a particular function.
   * 
   * @param record
   *          An expression representing the function.
   * @return true if this converter can convert the given function, otherwise it returns false.
   */
  @Override
  public boolean matches(ObjectRecord record)
  {
    // Any other record type is declined rather than cast.
    if (!(record instanceof FunctionCall))
      return false;
    FunctionCall func = (FunctionCall)record;
    // The name match ignores case and exactly two parameters are required, matching the two
    // parameters read by rewrite.
    return PlatformInfo.equalsIgnoreCase("EXTRACT", func.getName()) && (2 == func.getArguments().size());
  }

}
