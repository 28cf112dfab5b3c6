package ElteTo;

/** limit clause. */
final class LimitClause extends SqlStatement {

  /** schema. */
  private String schema;

  /** name. */
  private String name;

  /** offset. */
  private int offset = 0;

  /** row count. */
  private int rowCount = 0;

  /**
   * CONSTRUCTOR.
   *
   * @param parser parser
   * @param context parse context
   * @throws Exception from caller
   */
  public LimitClause(final SqlTokenizer parser,
                     final ParseContext context) throws Exception {
    super(context);
    // The token after the current one names the variable. Only an "@@" or "@" prefix with text
    // after it sets name; any other token leaves name null and fails at the check below.
    String varname = parser.next().text;
    // For "@@s.n" the schema is upper-cased to "S" and the name is "n". Any part count other than
    // two keeps only the first part as the name.
    if (varname.startsWith("@@") && varname.length() > 2) {
      String[] parts = PlatformInfo.split(varname.substring(2), ".");
      if (parts.length == 2) {
        this.schema = parts[0].toUpperCase();
        this.name = parts[1];
      } else {
        this.name = parts[0];
      }
    } else if (varname.startsWith("@") && varname.length() > 1) {
      varname = varname.substring(1);
      String[] parts = PlatformInfo.split(varname, ".");
      if (parts.length == 2) {
        this.schema = parts[0].toUpperCase();
        this.name = parts[1];
      } else if (parts.length > 0) {
        this.name = parts[0];
      } else {
        this.name = varname;
      }
    }
    // Non-numeric limits throw from Integer.parseInt and come out as syntax error 393217.
    try {
      parseLimit(parser);
    } catch (Exception e) {
      throw Exceptions.wrap(e, ErrorInfo.message("Syntax error.")
          .code(393217)
          .build());
    }
    // Runs after LIMIT parsing, so a bad variable token gets the same code as a bad LIMIT.
    if (this.name == null) {
      throw Exceptions.create(ErrorInfo.message("Syntax error.")
          .code(393217)
          .build());
    }
  }

  /** CONSTRUCTOR. */
  private LimitClause() {
    // Only clone uses this; copyFrom fills every field afterwards.
    super(null);
  }

  /** @return schema */
  public String getSchema() {
    return schema;
  }

  /** @return name */
  public String getName() {
    return name;
  }

  /** @return offset */
  public int getOffset() {
    return offset;
  }

  /** @return row count */
  public int getRowCount() {
    return rowCount;
  }

  /**
   * clone.
   *
   * @return cloned object
   */
  @Override
  public Object clone() {
    LimitClause newObj = new LimitClause();
    newObj.copyFrom(this);
    return newObj;
  }

  /**
   * Overwrite the values with the input object values.
   *
   * @param rhs input object
   */
  @Override
  protected void copyFrom(final SqlStatement rhs) {
    super.copyFrom(rhs);
    // rhs must be a LimitClause, or this cast throws ClassCastException.
    LimitClause r = (LimitClause) rhs;
    this.schema = r.schema;
    this.name = r.name;
    this.offset = r.offset;
    this.rowCount = r.rowCount;
  }

  /**
   * parse LIMIT.
   *
   * @param parser parser
   * @throws Exception from caller
   */
  private void parseLimit(final SqlTokenizer parser) throws Exception {
    // LIMIT ( [offset,] row_count | row_count OFFSET offset )
    boolean hasLIMIT = parser.peek().is("LIMIT");
    // Only a clause whose current token is LIMIT sets the numbers; otherwise offset and rowCount
    // stay 0. Examples: "LIMIT 10, 5" and "LIMIT 5 OFFSET 10" both give offset 10 and rowCount 5,
    // and "LIMIT 5" gives offset 0.
    if (hasLIMIT) {
      parser.next();
      int firstNumber = Integer.parseInt(parser.next().text);
      SqlToken next = parser.next();
      if (next.is(",")) {
        // offset,row_count
        next = parser.next();
        this.offset = firstNumber;
        this.rowCount = Integer.parseInt(next.text);
      } else if (next.is("OFFSET")) {
        // row_count OFFSET offset
        this.offset = Integer.parseInt(parser.next().text);
        this.rowCount = firstNumber;
      } else {
        // just a row_count
        this.offset = 0;
        this.rowCount = firstNumber;
      }
    }
  }

  @Override
  public void accept(final ItemVisitor v) throws Exception {
    // nothing to visit
  }
}
