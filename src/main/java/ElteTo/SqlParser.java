/*
 * Turns SQL text into statement trees by recursive descent over a SqlTokenizer: parse tokenizes
 * the text, parseStatement dispatches on the first keyword, and parse then demands that the input
 * is used up. Expressions go through parseExpression, parseAnd, parseNot, parseSum, parseProduct
 * and parseOperand, one level per precedence, each looping to build left-associative nodes. Each
 * routine consumes what it recognizes and leaves the tokenizer before the next token, so callers
 * test with peek and commit with next or expect. check walks a finished statement to validate
 * column qualifiers and subqueries.
 */
package ElteTo;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The SQL parser. Its static part parses statements: SELECT (select list with aliases, FROM with
 * joins, derived tables and table functions, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET,
 * UNION), INSERT, UPDATE, DELETE, GETDELETED FROM table [WHERE] and EXEC or CALL, and the parts
 * other statements share: qualified
 * names, options, the target keyword of USE and WHERE conditions.
 */
final class SqlParser {

	/**
	 * Words that parseOperand refuses as bare column names and that alias will not take as an
	 * alias without AS; they are compared upper-cased, so case does not matter.
	 */
	private static final Set<String> RESERVED = new HashSet<>(java.util.Arrays.asList("ALL", "AND", "AS", "ASC", "BY", "CALL",
			"CASE", "CROSS", "DELETE", "DESC", "DISTINCT", "ELSE", "END", "EXEC", "EXECUTE", "EXISTS", "FROM", "FULL", "GROUP",
			"HAVING", "IN", "INNER", "INSERT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "NATURAL", "NOT", "NULL", "OFFSET",
			"ON", "OR", "ORDER", "OUTER", "RIGHT", "SELECT", "SET", "THEN", "UNION", "UPDATE", "VALUES", "WHEN", "WHERE"));

	/**
	 * The message quotes the token's text and its start offset; an END token shows empty text at
	 * the length of the SQL.
	 */
	private static SqlException syntaxError(SqlToken at) {
		return Exceptions.create(ErrorInfo.message("Syntax error near '" + at.text + "' at " + at.position + ".").code(393217).build());
	}

	private static boolean isName(SqlToken t) {
		return t.kind == SqlToken.Kind.WORD || t.kind == SqlToken.Kind.QUOTED_NAME;
	}

	static boolean isReserved(String word) {
		return word != null && RESERVED.contains(word.toUpperCase(Locale.ROOT));
	}

	/** One statement, with an optional ';' after it, and nothing else. */
	public static SqlStatement parse(String sql, ParseContext context) throws SqlException {
		SqlTokenizer p = new SqlTokenizer(sql);
		SqlStatement statement = parseStatement(p, context);
		// One trailing ';' is allowed; anything after it, a second ';' included, is a syntax
		// error.
		if (p.peek().is(";")) {
			p.next();
		}
		if (!p.isEnd()) {
			throw syntaxError(p.peek());
		}
		return statement;
	}

	private static SqlStatement parseStatement(SqlTokenizer p, ParseContext c) throws SqlException {
		SqlToken t = p.peek();
		if (t.is("SELECT")) {
			return parseQuery(p, c);
		}
		// INSERT and UPSERT share this parse and differ only in the statement class; INTO and the
		// column list are optional, and VALUES (1,2),(3,4) adds two rows.
		if (t.is("INSERT") || t.is("UPSERT")) {
			p.next();
			if (p.peek().is("INTO")) {
				p.next();
			}
			InsertStatement s = t.is("UPSERT") ? new UpsertStatement(c) : new InsertStatement(c);
			target(s, p);
			if (p.peek().is("(")) {
				p.next();
				do {
					s.columns.add(column(p));
				} while (comma(p));
				p.expect(")");
			}
			p.expect("VALUES");
			do {
				p.expect("(");
				RowList<ObjectRecord> row = new RowList<>();
				do {
					row.add(parseExpression(p, c));
				} while (comma(p));
				p.expect(")");
				s.rows.add(row);
			} while (comma(p));
			return s;
		}
		if (t.is("UPDATE")) {
			p.next();
			UpdateStatement s = new UpdateStatement(c);
			target(s, p);
			p.expect("SET");
			do {
				s.columns.add(column(p));
				p.expect("=");
				s.values.add(parseExpression(p, c));
			} while (comma(p));
			s.where = p.peek().is("WHERE") ? parseWhere(p, s) : null;
			return s;
		}
		if (t.is("DELETE")) {
			p.next();
			p.expect("FROM");
			DeleteStatement s = new DeleteStatement(c);
			target(s, p);
			s.where = p.peek().is("WHERE") ? parseWhere(p, s) : null;
			return s;
		}
		// GETDELETED becomes a SelectStatement marked GETDELETED, with a target and an optional
		// WHERE but no select list.
		if (t.is("GETDELETED")) {
			p.next();
			p.expect("FROM");
			SelectStatement s = new SelectStatement(c);
			s.type = StatementType.GETDELETED;
			target(s, p);
			s.where = p.peek().is("WHERE") ? parseWhere(p, s) : null;
			return s;
		}
		// Arguments may be in parentheses or bare; with parentheses the list is empty when ')'
		// follows at once, without them when the text ends or ';' follows, so EXEC p 1, 2 gives
		// the parameters 1 and 2.
		if (t.is("EXEC") || t.is("EXECUTE") || t.is("CALL")) {
			p.next();
			ProcedureStatement s = new ProcedureStatement(c);
			s.call = t.is("CALL");
			target(s, p);
			boolean parens = p.peek().is("(") && p.next() != null;
			if (parens ? !p.peek().is(")") : !p.isEnd() && !p.peek().is(";")) {
				do {
					s.parameters.add(parseExpression(p, c));
				} while (comma(p));
			}
			if (parens) {
				p.expect(")");
			}
			return s;
		}
		throw syntaxError(t);
	}

	/**
	 * next never returns null (past the end it gives an END token), so the test is always true and
	 * only serves to consume the ','; do {...} while (comma(p)) therefore reads one or more
	 * comma-separated items.
	 */
	private static boolean comma(SqlTokenizer p) {
		return p.peek().is(",") && p.next() != null;
	}

	private static void target(SqlStatement s, SqlTokenizer p) throws SqlException {
		s.sourceName = parseQualifiedName(p);
		s.tableName = s.sourceName.getName();
	}

	/**
	 * Only the last two parts of the name are kept: a.b.c gives qualifier b and name c.
	 */
	private static ObjectIdField column(SqlTokenizer p) throws SqlException {
		QualifiedName n = parseQualifiedName(p);
		return new ObjectIdField(n.getSchema(), n.getName());
	}

	/** SELECT ... [UNION [ALL] SELECT ...]... */
	static SqlStatement parseQuery(SqlTokenizer p, ParseContext c) throws SqlException {
		// UNION chains to the left, so A UNION B UNION ALL C is Union(Union(A, B, false), C,
		// true); ORDER BY and LIMIT are parsed inside each SELECT, so trailing ones belong to the
		// last SELECT.
		SqlStatement s = parseSelect(p, c);
		while (p.peek().is("UNION")) {
			p.next();
			boolean all = p.peek().is("ALL") && p.next() != null;
			s = new UnionQuery(s, parseSelect(p, c), all, c);
		}
		return s;
	}

	private static SelectStatement parseSelect(SqlTokenizer p, ParseContext c) throws SqlException {
		SelectStatement s = new SelectStatement(c);
		p.expect("SELECT");
		if (p.peek().is("DISTINCT")) {
			p.next();
			s.distinct = true;
		} else if (p.peek().is("ALL")) {
			p.next();
		}
		do {
			ObjectRecord item = parseExpression(p, c);
			// An item's alias may be bare, follow AS, or be a string, as in SELECT a b, c AS 'd'.
			item.alias = alias(p, true);
			s.selectList.add(item);
		} while (comma(p));
		if (p.peek().is("FROM")) {
			p.next();
			do {
				s.sources.add(parseSources(p, c));
			} while (comma(p));
			// The statement's table is the first entry of getTableList that has a name; derived
			// tables and join groups have none, so a query only over subqueries keeps tableName
			// null.
			for (TableReference t : s.getTableList()) {
				if (t.getName() != null && s.tableName == null) {
					s.sourceName = QualifiedName.of(t.getCatalog(), t.getSchema(), t.getName());
					s.tableName = t.getName();
				}
			}
		}
		if (p.peek().is("WHERE")) {
			s.where = parseWhere(p, s);
		}
		if (p.peek().is("GROUP")) {
			p.next();
			p.expect("BY");
			do {
				s.groupBy.add(parseExpression(p, c));
			} while (comma(p));
			// After GROUP BY, only WITH ROLLUP is accepted; WITH followed by anything else is a
			// syntax error.
			if (p.peek().is("WITH")) {
				p.next();
				p.expect("ROLLUP");
				s.groupByModifier = "WITH ROLLUP";
			}
		}
		if (p.peek().is("HAVING")) {
			p.next();
			// Like WHERE, HAVING must yield a Condition; a plain expression such as HAVING x is
			// rejected by condition.
			s.having = condition(p, parseExpression(p, c));
		}
		if (p.peek().is("ORDER")) {
			p.next();
			p.expect("BY");
			do {
				ObjectRecord e = parseExpression(p, c);
				boolean desc = p.peek().is("DESC");
				if (desc || p.peek().is("ASC")) {
					p.next();
				}
				s.orderBy.add(new OrderByItem(e, desc ? SortOrder.Desc : SortOrder.Asc, false, false));
			} while (comma(p));
		}
		if (p.peek().is("LIMIT")) {
			p.next();
			// In the comma form the first number is the offset: LIMIT 10, 5 gives offset 10 and
			// limit 5, the same as LIMIT 5 OFFSET 10.
			s.limit = number(p);
			if (comma(p)) {
				s.offset = s.limit;
				s.limit = number(p);
			} else if (p.peek().is("OFFSET")) {
				p.next();
				s.offset = number(p);
			}
		}
		return s;
	}

	/**
	 * Only a NUMBER token is accepted, so LIMIT takes no expression, variable or minus sign; the
	 * text is stored unparsed.
	 */
	private static Value number(SqlTokenizer p) throws SqlException {
		SqlToken t = p.next();
		if (t.kind != SqlToken.Kind.NUMBER) {
			throw syntaxError(t);
		}
		return new Value(DataType.NUMBER, t.text);
	}

	/** [AS] alias after an item or source; a select item may also take a 'string'. */
	private static String alias(SqlTokenizer p, boolean item) throws SqlException {
		SqlToken t = p.peek();
		if (t.is("AS")) {
			p.next();
			t = p.next();
			if (!isName(t) && !(item && t.kind == SqlToken.Kind.STRING)) {
				throw syntaxError(t);
			}
			return t.text;
		}
		// Without AS, a token is an alias only if it is a quoted name or a non-reserved word,
		// which is how FROM t WHERE stops before WHERE; strings count only for select items.
		if (t.kind == SqlToken.Kind.QUOTED_NAME || t.kind == SqlToken.Kind.WORD && !isReserved(t.text)
				|| item && t.kind == SqlToken.Kind.STRING) {
			return p.next().text;
		}
		return null;
	}

	/** A source and the JOINs after it, each join's target holding the join after it. */
	private static TableReference parseSources(SqlTokenizer p, ParseContext c) throws SqlException {
		TableReference first = parseSource(p, c);
		TableReference last = first;
		// Joins form a chain: for a JOIN b JOIN c, a.join targets b and b.join targets c, and a is
		// returned.
		while (true) {
			SqlToken t = p.peek();
			JoinType type = t.is("JOIN") || t.is("INNER") ? JoinType.INNER : t.is("LEFT") ? JoinType.LEFT : t.is("RIGHT") ? JoinType.RIGHT
					: t.is("FULL") ? JoinType.FULL : t.is("CROSS") ? JoinType.CROSS : t.is("NATURAL") ? JoinType.NATURAL : null;
			if (type == null) {
				return first;
			}
			// Any join keyword other than a bare JOIN is consumed with an optional OUTER after it
			// before JOIN is required, so LEFT OUTER JOIN and LEFT JOIN both parse.
			if (!t.is("JOIN")) {
				p.next();
				if (p.peek().is("OUTER")) {
					p.next();
				}
			}
			p.expect("JOIN");
			TableReference target = parseSource(p, c);
			Condition on = null;
			// ON is optional for every join type, so the JoinClause's condition may be null.
			if (p.peek().is("ON")) {
				p.next();
				on = condition(p, parseExpression(p, c));
			}
			last.join = new JoinClause(type, target, on);
			last = target;
		}
	}

	private static TableReference parseSource(SqlTokenizer p, ParseContext c) throws SqlException {
		TableReference t;
		// A '(' opens a derived table when SELECT follows, otherwise a parenthesized join group
		// held in nested; neither gets a name.
		if (p.peek().is("(")) {
			p.next();
			if (p.peek().is("SELECT")) {
				t = new TableReference(null, null, null);
				t.query = new SubQuery(parseQuery(p, c)).asDerived();
			} else {
				t = new TableReference(null, null, null);
				t.nested = parseSources(p, c);
			}
			p.expect(")");
		} else {
			QualifiedName name = parseQualifiedName(p);
			t = new TableReference(name.getCatalog(), name.getSchema(), name.getName());
			// A name followed by '(' is a table function, kept as a ProcedureStatement marked
			// tableFunction that carries the name and arguments.
			if (p.peek().is("(")) {
				p.next();
				t.function = new ProcedureStatement(c);
				t.function.sourceName = name;
				t.function.tableName = name.getName();
				t.function.tableFunction = true;
				if (!p.peek().is(")")) {
					do {
						t.function.parameters.add(parseExpression(p, c));
					} while (comma(p));
				}
				p.expect(")");
			}
		}
		t.alias = alias(p, false);
		return t;
	}

	/** name, schema.name or catalog.schema.name. */
	public static QualifiedName parseQualifiedName(SqlTokenizer parser) throws SqlException {
		// At most three parts are read, and a fourth raises a syntax error at that name; parts
		// fill from the left, so schema.name puts the schema in parts[0].
		String[] parts = new String[3];
		int count = 0;
		do {
			SqlToken t = parser.next();
			if (!isName(t) || count == 3) {
				throw syntaxError(t);
			}
			parts[count++] = t.text;
		} while (parser.peek().is(".") && parser.next() != null);
		return count == 1 ? QualifiedName.of(null, null, parts[0])
				: count == 2 ? QualifiedName.of(null, parts[0], parts[1]) : QualifiedName.of(parts[0], parts[1], parts[2]);
	}

	/** Reads name = value options into the statement. */
	public static void parseOptions(SqlStatement statement, SqlTokenizer parser) {
		// Stops at the first token that is not a name followed by '='; the value is any single
		// token's text, and a repeated name keeps its last value in the map.
		while (isName(parser.peek()) && parser.peekAt(1).is("=")) {
			String name = parser.next().text;
			parser.next();
			statement.options.put(name, parser.next().text);
		}
	}

	/** Skips the DATABASE or SCHEMA keyword a target name may have before it. */
	public static void parseTarget(SqlStatement statement, SqlTokenizer parser) {
		// At most one of the two keywords is consumed; the name after it is left for the caller.
		if (parser.peek().is("DATABASE") || parser.peek().is("SCHEMA")) {
			parser.next();
		}
	}

	/** WHERE condition. */
	public static Condition parseWhere(SqlTokenizer parser, SqlStatement statement) throws SqlException {
		parser.expect("WHERE");
		return condition(parser, parseExpression(parser, statement.context));
	}

	/**
	 * The error points at the last consumed token, which is the end of the rejected expression.
	 */
	private static Condition condition(SqlTokenizer p, ObjectRecord e) throws SqlException {
		if (!(e instanceof Condition)) {
			throw syntaxError(p.current());
		}
		return (Condition) e;
	}

	/** An expression: OR over AND over NOT over predicates over arithmetic. */
	static ObjectRecord parseExpression(SqlTokenizer p, ParseContext c) throws SqlException {
		ObjectRecord left = parseAnd(p, c);
		// '||' and '&&' are read as OR and AND; because AND is parsed inside each OR operand, a OR
		// b AND c becomes Or(a, And(b, c)).
		while (p.peek().is("OR") || p.peek().is("||")) {
			p.next();
			left = new LogicalCondition(left, LogicalOperator.Or, parseAnd(p, c));
		}
		return left;
	}

	private static ObjectRecord parseAnd(SqlTokenizer p, ParseContext c) throws SqlException {
		ObjectRecord left = parseNot(p, c);
		while (p.peek().is("AND") || p.peek().is("&&")) {
			p.next();
			left = new LogicalCondition(left, LogicalOperator.And, parseNot(p, c));
		}
		return left;
	}

	private static ObjectRecord parseNot(SqlTokenizer p, ParseContext c) throws SqlException {
		if (p.peek().is("NOT") || p.peek().is("!")) {
			p.next();
			// NOT recurses into parseNot, so it binds tighter than AND but looser than
			// comparisons: NOT a = b is Not(a = b).
			return new NotCondition(parseNot(p, c));
		}
		if (p.peek().is("EXISTS")) {
			p.next();
			return new ExistsCondition(subquery(p, c));
		}
		ObjectRecord left = parseSum(p, c);
		SqlToken op = p.peek();
		// A NOT after an operand is taken only before IN or LIKE; otherwise it is left unconsumed
		// and ends the expression.
		boolean not = op.is("NOT") && (p.peekAt(1).is("IN") || p.peekAt(1).is("LIKE"));
		if (not) {
			p.next();
			op = p.peek();
		}
		if (op.is("LIKE")) {
			p.next();
			return new ComparisonCondition(left, not ? FilterOperator.NOT_LIKE : FilterOperator.LIKE, parseSum(p, c));
		}
		if (op.is("IN")) {
			p.next();
			// peekAt(1) looks past the '(' that is still unconsumed; a subquery gives an
			// InCondition, wrapped in a NotCondition for NOT IN, while a value list gives IN or
			// NOT_IN over a ValueList.
			if (p.peekAt(1).is("SELECT")) {
				InCondition in = new InCondition(left, subquery(p, c));
				return not ? new NotCondition(in) : in;
			}
			p.expect("(");
			RowList<ObjectRecord> items = new RowList<>();
			do {
				items.add(parseSum(p, c));
			} while (comma(p));
			p.expect(")");
			return new ComparisonCondition(left, not ? FilterOperator.NOT_IN : FilterOperator.IN, new ValueList(items.toArray(new Expression[0])));
		}
		// Only IS NULL and IS NOT NULL are accepted; IS TRUE is a syntax error.
		if (op.is("IS")) {
			p.next();
			boolean isNot = p.peek().is("NOT") && p.next() != null;
			SqlToken nul = p.next();
			if (!nul.is("NULL")) {
				throw syntaxError(nul);
			}
			return new ComparisonCondition(left, isNot ? FilterOperator.IS_NOT : FilterOperator.IS, new Value(DataType.NULL, "NULL"));
		}
		// Only operators declared up to BIGGER_EQUAL count, and only for SYMBOL tokens, with '!='
		// mapped to NOT_EQUAL; an ANY, ALL or SOME right after the operator is kept upper-cased as
		// the qualifier, as in x > ANY (SELECT ...).
		for (FilterOperator f : FilterOperator.values()) {
			if (f.ordinal() <= FilterOperator.BIGGER_EQUAL.ordinal() && (op.text.equals(f.text) || op.text.equals("!=") && f == FilterOperator.NOT_EQUAL)
					&& op.kind == SqlToken.Kind.SYMBOL) {
				p.next();
				String qualifier = p.peek().is("ANY") || p.peek().is("ALL") || p.peek().is("SOME") ? p.next().text.toUpperCase(Locale.ROOT) : null;
				return new ComparisonCondition(left, f, qualifier, parseSum(p, c));
			}
		}
		// With no predicate operator the arithmetic value comes back as is, and condition rejects
		// it wherever a Condition is required.
		return left;
	}

	private static SubQuery subquery(SqlTokenizer p, ParseContext c) throws SqlException {
		p.expect("(");
		SubQuery q = new SubQuery(parseQuery(p, c));
		p.expect(")");
		return q;
	}

	private static ObjectRecord parseSum(SqlTokenizer p, ParseContext c) throws SqlException {
		ObjectRecord left = parseProduct(p, c);
		while (p.peek().is("+") || p.peek().is("-")) {
			// Left-associative: a - b + c is Plus(Minus(a, b), c), and * / % bind tighter because
			// each operand comes from parseProduct.
			Operator op = p.next().is("+") ? Operator.PLUS : Operator.MINUS;
			left = new BinaryExpression(op, left, parseProduct(p, c));
		}
		return left;
	}

	private static ObjectRecord parseProduct(SqlTokenizer p, ParseContext c) throws SqlException {
		ObjectRecord left = parseOperand(p, c);
		while (p.peek().is("*") || p.peek().is("/") || p.peek().is("%")) {
			SqlToken t = p.next();
			Operator op = t.is("*") ? Operator.MULTIPLY : t.is("/") ? Operator.DIVIDE : Operator.MODULO;
			left = new BinaryExpression(op, left, parseOperand(p, c));
		}
		return left;
	}

	/**
	 * A literal, a column name (possibly qualified), *, a variable, a function call (CAST, EXTRACT
	 * and CASE in their own forms), a subquery or an expression in parentheses.
	 */
	static ObjectRecord parseOperand(SqlTokenizer p, ParseContext c) throws SqlException {
		SqlToken t = p.next();
		switch (t.kind) {
		case STRING:
			return new Value(DataType.STRING, t.text);
		case NUMBER:
			return new Value(DataType.NUMBER, t.text);
		case VARIABLE:
			// A @variable becomes an unqualified column reference.
			return new ObjectIdField(null, t.text);
		case WORD:
		case QUOTED_NAME:
			if (t.is("NULL")) {
				return new Value(DataType.NULL, "NULL");
			}
			if (t.kind == SqlToken.Kind.WORD && (t.is("TRUE") || t.is("FALSE"))) {
				return new Value(DataType.BOOLEAN, t.text.toLowerCase());
			}
			if (t.is("CASE")) {
				// CASE arguments are flat: the operand (null for a searched CASE), the WHEN and
				// THEN pairs, then any ELSE; CASE x WHEN 1 THEN 'a' ELSE 'b' END gives [x, 1, 'a',
				// 'b'], and an even length means an ELSE is present.
				RowList<ObjectRecord> args = new RowList<>();
				args.add(p.peek().is("WHEN") ? null : parseExpression(p, c));
				do {
					p.expect("WHEN");
					args.add(parseExpression(p, c));
					p.expect("THEN");
					args.add(parseExpression(p, c));
				} while (p.peek().is("WHEN"));
				if (p.peek().is("ELSE")) {
					p.next();
					args.add(parseExpression(p, c));
				}
				p.expect("END");
				return new FunctionCall(t.text, args);
			}
			// Only an unquoted word before '(' is a function call; a quoted name there stays a
			// column.
			if (p.peek().is("(") && t.kind == SqlToken.Kind.WORD) {
				p.next();
				RowList<ObjectRecord> args = new RowList<>();
				// EXTRACT keeps the unit token's text as a string argument; CAST reads the type as
				// the raw tokens up to ')', spaced only before words, so CAST(x AS SIGNED INTEGER)
				// gives 'SIGNED INTEGER'.
				if (t.is("EXTRACT")) {
					args.add(new Value(DataType.STRING, p.next().text));
					p.expect("FROM");
					args.add(parseExpression(p, c));
				} else if (!p.peek().is(")")) {
					do {
						args.add(parseExpression(p, c));
					} while (comma(p));
					if (t.is("CAST")) {
						p.expect("AS");
						StringBuilder type = new StringBuilder();
						while (!p.peek().is(")") && !p.isEnd()) {
							SqlToken w = p.next();
							type.append(type.length() > 0 && w.kind == SqlToken.Kind.WORD ? " " : "").append(w.text);
						}
						args.add(new Value(DataType.STRING, type.toString()));
					}
				}
				p.expect(")");
				return new FunctionCall(t.text, args);
			}
			// t.x or t.* gives a column qualified by the first name; only two parts are read here.
			if (p.peek().is(".")) {
				p.next();
				SqlToken name = p.next();
				if (!isName(name) && !name.is("*")) {
					throw syntaxError(name);
				}
				return new ObjectIdField(t.text, name.text);
			}
			if (t.kind == SqlToken.Kind.WORD && isReserved(t.text)) {
				throw syntaxError(t);
			}
			return new ObjectIdField(null, t.text);
		default:
			if (t.is("*")) {
				return new ObjectIdField(null, "*");
			}
			if (t.is("(")) {
				// When SELECT follows, '(' starts a subquery; otherwise it starts a grouped
				// expression, which is returned without a wrapper node.
				ObjectRecord e = p.peek().is("SELECT") ? new SubQuery(parseQuery(p, c)) : parseExpression(p, c);
				p.expect(")");
				return e;
			}
			// A '-' right before a number folds into the literal, so -5 gives the NUMBER text
			// '-5'; before anything else a leading '-' is a syntax error.
			if (t.is("-") && p.peek().kind == SqlToken.Kind.NUMBER) {
				return new Value(DataType.NUMBER, "-" + p.next().text);
			}
			throw syntaxError(t);
		}
	}

	/**
	 * Checks a statement: with names, each column's qualifier must be a table or alias of the
	 * statement or one of the known names; without subqueries, a subquery is an error.
	 */
	static void check(SqlStatement statement, Set<String> known, boolean names, boolean subqueries) throws Exception {
		// Qualifiers are compared lower-cased, so known names, table names and aliases match
		// whatever their case.
		Set<String> qualifiers = new HashSet<>();
		for (String k : known) {
			qualifiers.add(k.toLowerCase(Locale.ROOT));
		}
		java.util.List<ObjectIdField> columns = new java.util.ArrayList<>();
		// The walk first gathers the table names, aliases and qualified columns of every statement
		// it visits, and the columns are checked only afterwards, so a qualifier may name a table
		// that appears later in the text.
		new StatementWalker() {
			@Override
			protected boolean visitStatement(SqlStatement s) throws Exception {
				if (s.tableName != null) {
					qualifiers.add(s.tableName.toLowerCase(Locale.ROOT));
				}
				if (s instanceof SelectStatement) {
					for (TableReference t : ((SelectStatement) s).getTableList()) {
						for (String q : new String[] {t.getName(), t.getAlias()}) {
							if (q != null) {
								qualifiers.add(q.toLowerCase(Locale.ROOT));
							}
						}
					}
				}
				return super.visitStatement(s);
			}

			@Override
			protected Expression visitExpression(Expression e) throws Exception {
				// A subquery is refused as soon as the walker meets one, whatever the names flag
				// says.
				if (e instanceof SubQuery && !subqueries) {
					throw Exceptions.create(ErrorCategory.SQL, "Subqueries are not allowed: {0}.", e);
				}
				if (e instanceof ObjectIdField && ((ObjectIdField) e).getTableName() != null) {
					columns.add((ObjectIdField) e);
				}
				return e;
			}
		}.visitStatement(statement);
		// Unqualified columns are never collected, so they always pass; with names false the loop
		// raises nothing.
		for (ObjectIdField column : columns) {
			if (names && !qualifiers.contains(column.getTableName().toLowerCase(Locale.ROOT))) {
				throw Exceptions.create(ErrorCategory.SQL, "Unknown table {0} in column {1}.", column.getTableName(), column);
			}
		}
	}
}
