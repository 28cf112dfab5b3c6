/*
 * Parses a SHOW statement into a numeric kind plus optional scope, target schema, routine, view,
 * engine, grant user and filter fields. The constructor reads SHOW, optional scope words, then one
 * or two keywords that pick the kind, and for some kinds FROM/IN, LIKE or WHERE clauses through
 * the private helpers. A form that matches nothing leaves kind at -1 and raises a syntax error.
 * clone builds an empty instance with the private constructor and copies every field, cloning the
 * filter. accept visits only the target.
 */
package ElteTo;

final class ShowCommand extends SqlStatement {

   /**
    * Stays -1 until a form matches; the constructor throws if it is still -1 at the end.
    */
   private int kind = -1;
   private String scope;       // GLOBAL, SESSION...
   private String target;      // schema or database name
   private String functionName;
   private String procedureName;
   private String viewName;
   private String engine;
   private String grantUser;
   /**
    * Scope words accepted right after SHOW, checked in this order.
    */
   private final static String[] SCOPES = { "FULL", "GLOBAL", "SESSION", "STORAGE", "BDB" };
   private Condition filter;

   /**
    * Constructs object by parsing SHOW statement.
    *
    * @param parser object for parsing the SQL query
    * @throws Exception on parsing errors
    */
   public ShowCommand(final SqlTokenizer parser, ParseContext context) throws Exception {
      super(context);
      parser.expect("SHOW");
      String what = parser.next().text;
      // The loop does not stop at a match, so scope words that appear in array order are all
      // consumed: SHOW FULL GLOBAL x sets scope to FULL, then GLOBAL, and what becomes x, while
      // SHOW GLOBAL FULL x leaves FULL as the keyword.
      for (int i = 0; i < SCOPES.length; i++) {
         if (what.equalsIgnoreCase(SCOPES[i])) {
            what = parser.next().text;
            scope = SCOPES[i];
         }
      }

      if (what.equalsIgnoreCase("BINARY")) {
         // If the next word is not LOGS, kind stays -1 and the final check throws; the other
         // two-word forms work the same way.
         if (parser.next().text.equalsIgnoreCase("LOGS"))
            kind = 0;

      } else if (what.equalsIgnoreCase("BINLOG")) {
         if (parser.next().text.equalsIgnoreCase("EVENTS"))
            kind = 1;

      } else if (what.equalsIgnoreCase("CHARSET")) {
         // CHARSET and CHARACTER SET both yield kind 2.
         kind = 2;
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("CHARACTER")) {
         if (parser.next().text.equalsIgnoreCase("SET")) {
            kind = 2;
            parseLikeOrWhere(parser, false);
         }

      } else if (what.equalsIgnoreCase("COLLATION")) {
         kind = 3;
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("COLUMNS") || what.equalsIgnoreCase("FIELDS")) {
         kind = 4;
         // Mandatory here, so SHOW COLUMNS without FROM or IN throws a missing FROM clause error.
         parseFromClause(parser, true);
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("CREATE")) {
         what = parser.next().text;
         if (what.equalsIgnoreCase("DATABASE") || what.equalsIgnoreCase("SCHEMA")) {
            kind = 5;
            target = parser.next().text;

         } else if (what.equalsIgnoreCase("FUNCTION")) {
            kind = 6;
            QualifiedName name = SqlParser.parseQualifiedName(parser);
            target = name.getSchema();
            functionName = name.getName();

         } else if (what.equalsIgnoreCase("PROCEDURE")) {
            kind = 7;
            QualifiedName name = SqlParser.parseQualifiedName(parser);
            target = name.getSchema();
            procedureName = name.getName();

         } else if (what.equalsIgnoreCase("TABLE")) {
            kind = 8;
            // The table name is re-quoted with back quotes and parsed again by parseSource to fill
            // sourceName, tableName and target.
            final String tname = SqlParser.parseQualifiedName(parser).toQuotedString('`');
            parseSource(tname);

         } else if (what.equalsIgnoreCase("VIEW")) {
            kind = 9;
            viewName = parser.next().text;

         }

      } else if (what.equalsIgnoreCase("DATABASES") || what.equalsIgnoreCase("SCHEMAS")) {
         kind = 10;
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("ENGINE")) {
         // Options are consumed before the engine name token is read.
         SqlParser.parseOptions(this, parser);
         engine = parser.next().text;
         if (engine != null)
            kind = 11;

      } else if (what.equalsIgnoreCase("ENGINES")) {
         kind = 12;

      } else if (what.equalsIgnoreCase("ERRORS")) {
         kind = 13;

      } else if (what.equalsIgnoreCase("FUNCTION")) {
         what = parser.next().text;
         if (what.equalsIgnoreCase("CODE")) {
            kind = 14;
            // Takes one token as the name, unlike SHOW CREATE FUNCTION, which parses a qualified
            // name.
            functionName = parser.next().text;
         } else if (what.equalsIgnoreCase("STATUS")) {
            kind = 15;
            parseLikeOrWhere(parser, false);  // OPTIONAL WHERE
         }

      } else if (what.equalsIgnoreCase("GRANTS")) {
         kind = 16;
         // Holds the back-quoted FOR name, or null when there is no FOR clause.
         grantUser = parseQuotedName(parser, "FOR");

      } else if (what.equalsIgnoreCase("INDEX") || what.equalsIgnoreCase("KEYS") || what.equalsIgnoreCase("INDEXES")) {
         kind = 17;
         // Index forms take a mandatory table, then an optional FROM/IN schema, then an optional
         // LIKE or WHERE.
         parseFromClause(parser, true);
         parseInClause(parser, false);
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("INNODB")) {
         if (parser.next().text.equalsIgnoreCase("STATUS"))
            kind = 18;

      } else if (what.equalsIgnoreCase("LOGS")) {
         kind = 19;

      } else if (what.equalsIgnoreCase("MASTER")) {
         if (parser.next().text.equalsIgnoreCase("STATUS")) {
            kind = 20;
         }

      } else if (what.equalsIgnoreCase("MUTEX")) {
         if (parser.next().text.equalsIgnoreCase("STATUS")) {
            kind = 21;
         }

      } else if (what.equalsIgnoreCase("OPEN")) {
         if (parser.next().text.equalsIgnoreCase("TABLES")) {
            kind = 22;
            //SHOW OPEN TABLES [ { FROM | IN } <db_name> ] [ like_or_where ];
            parseInClause(parser, false);
            parseLikeOrWhere(parser, false);
         }

      } else if (what.equalsIgnoreCase("PRIVILEGES")) {
         kind = 23;

      } else if (what.equalsIgnoreCase("PROCEDURE")) {
         what = parser.next().text;
         if (what.equalsIgnoreCase("CODE")) {
            kind = 24;
            procedureName = parser.next().text;
         } else if (what.equalsIgnoreCase("STATUS")) {
            kind = 25;
            parseLikeOrWhere(parser, false);
         }

      } else if (what.equalsIgnoreCase("PROCESSLIST")) {
         kind = 26;

      } else if (what.equalsIgnoreCase("PROFILE")) {
         kind = 27;

      } else if (what.equalsIgnoreCase("PROFILES")) {
         kind = 28;

      } else if (what.equalsIgnoreCase("SLAVE")) {
         what = parser.next().text;
         if (what.equalsIgnoreCase("HOSTS")) {
            kind = 29;
         } else if (what.equalsIgnoreCase("STATUS")) {
            kind = 30;
         }

      } else if (what.equalsIgnoreCase("STATUS")) {
         kind = 31;
         parseLikeOrWhere(parser, false);   /* <like_or_where>: */

      } else if (what.equalsIgnoreCase("TABLE")) {
         //SHOW TABLE STATUS [ { FROM | IN } <db_name> ] [ like_or_where ];
         if (parser.next().text.equalsIgnoreCase("STATUS")) {
            kind = 32;
            parseInClause(parser, false);
            parseLikeOrWhere(parser, false);
         }

      } else if (what.equalsIgnoreCase("TABLES")) {
         //SHOW [ FULL ] TABLES [ { FROM | IN } <db_name> ] [ like_or_where ];
         kind = 33;
         parseInClause(parser, false); /* { FROM | IN } <db_name> */
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("TRIGGERS")) {
         //SHOW TRIGGERS [ { FROM | IN } <table> ] [ like_or_where ];
         kind = 34;
         parseFromClause(parser, false);
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("VARIABLES")) {
         //SHOW [ GLOBAL | SESSION ] VARIABLES [ like_or_where ];
         kind = 35;
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("WARNINGS")) {
         kind = 36;
         parseLikeOrWhere(parser, false);

      } else if (what.equalsIgnoreCase("PLUGINS")) {
         kind = 38;
      }
      else if (what.equalsIgnoreCase("DB_DEFINITIONS"))
      {
         kind = 39;
      }

      // All syntax errors from this parser use code 393217.
      if (kind == -1)
         throw Exceptions.create(ErrorInfo.message("Syntax error.").code(393217).build());
   }


   /**
    * Only clone uses this; it has no parse context, and copyFrom fills every field.
    */
   private ShowCommand() {
      super(null);
   }

   /**
    * Returns a SHOW command kind.
    */
   public int getKind() {
      return kind;
   }

   /**
    * Returns a SHOW command scope (e.g. GLOBAL or SESSION).
    */
   public String getScope() {
      return scope;
   }

   /**
    * Returns a name of the SHOW command target (e.g. schema or database).
    */
   public String getTarget() {
      return target;
   }

   /**
    * Returns a name of the SHOW command routine (function or procedure).
    */
   public String getRoutineName() {
      // The SHOW CREATE and CODE kinds report a name; STATUS variants return null.
      if (kind == 6 || kind == 14)
         return functionName;
      else if (kind == 7 || kind == 24)
         return procedureName;
      return null;
   }

   @Override
   public Condition getFilter() {
      return filter;
   }

   @Override
   public Object clone() {
      ShowCommand cp = new ShowCommand();
      cp.copyFrom(this);
      return cp;
   }

   @Override
   protected void copyFrom(SqlStatement aThat) {
      super.copyFrom(aThat);
      ShowCommand q = (ShowCommand)aThat;
      kind = q.kind;
      scope = q.scope;
      target = q.target;
      functionName = q.functionName;
      procedureName = q.procedureName;
      viewName = q.viewName;
      engine = q.engine;
      grantUser = q.grantUser;
      // The filter is cloned so that the copy can be changed without affecting the original; the
      // other fields are strings and are shared.
      filter = q.filter == null ? null : (Condition)q.filter.clone();
   }

   private void parseSource(String source) throws Exception {
      // target is overwritten with the schema part of the parsed name.
      QualifiedName name = SqlParser.parseQualifiedName(new SqlTokenizer(source));
      sourceName = name;
      tableName = name.getName();
      target = name.getSchema();
   }

   /**
    * <like_or_where>: LIKE 'pattern' or WHERE expr
    */
   private void parseLikeOrWhere(final SqlTokenizer p, final boolean mandatory)
           throws Exception {
      if (!p.isEnd()) {
         final SqlToken t = p.peek();
         // A null token counts as an empty word, so no filter is set.
         String id = (t == null ? "" : t.text);
         if (id.equalsIgnoreCase("LIKE")) {
            p.next();
            String pattern = p.next().text;
            final Value rightExpr = new Value(DataType.STRING, pattern);
            // LIKE becomes a comparison of an ObjectIdField against the pattern token's text as a
            // string value.
            filter = new ComparisonCondition(new ObjectIdField(null, ""), FilterOperator.LIKE, rightExpr);
            return;
         } else if (id.equalsIgnoreCase("WHERE")) {
            filter = SqlParser.parseWhere(p, this);
            return;
         }
      }
      // Every caller passes false, so a missing clause simply leaves the filter null.
      if (mandatory) {
         throw Exceptions.create(ErrorInfo.message("LIKE or WHERE clause is missing.").code(393217).build());
      }
   }

   /**
    * { FROM | IN } <tbl_name> [ FROM <db_name> ]
    */
   private void parseFromClause(final SqlTokenizer p, final boolean mandatory)
           throws Exception {
      // Returns the name already back-quoted, e.g. FROM db.t gives `db`.`t`, which parseSource
      // then splits.
      String s = parseOneOfName(p, new String[] { "FROM", "IN" });
      if (mandatory && s == null)
         throw Exceptions.create(ErrorInfo.message("FROM clause is missing.").code(393217).build());
      // Without the optional clause there is no table to take.
      if (s != null)
         parseSource(s);
      // A trailing FROM overrides the schema taken from the name, e.g. SHOW COLUMNS FROM t FROM db
      // sets target to db.
      if (p.peek().is("FROM")) {
         p.next();
         target = p.next().text;
      }

   }

   /**
    * { FROM | IN } <db_name>
    */
   private void parseInClause(final SqlTokenizer p, final boolean mandatory)
           throws Exception {
      final SqlToken t = p.peek();
      if (t.is("FROM") || t.is("IN")) {
         p.next();
         target = p.next().text;
         // Every caller passes false, so a FROM or IN without a usable name is not rejected here.
         if (mandatory && PlatformInfo.isEmpty(target))
            throw Exceptions.create(ErrorInfo.message("FROM clause is missing.").code(393217).build());
      } else if (mandatory) {
         throw Exceptions.create(ErrorInfo.message("FROM clause is missing.").code(393217).build());
      }
   }

   /**
    * <keyword> <name> [ . <name> ], returned with each name in back quotes.
    */
   private String parseQuotedName(final SqlTokenizer p, final String keyword) throws Exception {
      if (!p.isEnd()) {
         final SqlToken t = p.peek();
         if ((t == null ? "" : t.text).equalsIgnoreCase(keyword)) {
            p.next();
            StringBuffer as = new StringBuffer();
            SqlToken f = p.next();
            // Only one dot is handled, so at most two name parts are returned.
            as.append("`").append(f.text).append("`");
            SqlToken x = p.peek();
            if (x.is(".")) {
               as.append(x.text);
               p.next();
               f = p.next();
               as.append("`").append(f.text).append("`");
            }
            return as.toString();
         }
      }
      return null;
   }

   /**
    * Parses for optional keywords such as passed in the keyword array (<FROM> | <IN>).
    */
   private String parseOneOfName(final SqlTokenizer p, final String[] keywords) throws Exception {
      // parseQuotedName advances the tokenizer only when its keyword matches, so trying the
      // keywords in turn consumes nothing until one fits.
      for (int j = 0; j < keywords.length; j++) {
         final String t = parseQuotedName(p, keywords[j]);
         if (t != null)
            return t;
      }
      return null;
   }


   @Override
   public void accept(ItemVisitor visitor) throws Exception {
      // Only the target is visited, and only when one was set; table, routine and view names are
      // not passed to the visitor.
      if (target != null)
         visitor.visit(QualifiedName.of((String)null, target, "").asItem());
   }
}
