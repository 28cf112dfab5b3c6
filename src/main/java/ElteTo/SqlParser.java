package ElteTo;

/**
 * Parse helpers shared by the statements: qualified names, options, the target keyword of USE,
 * and WHERE conditions (comparisons, LIKE, IS [NOT] NULL, NOT, AND, OR, parentheses).
 */
final class SqlParser {

	private SqlParser() {
	}

	private static SqlException syntaxError(SqlToken at) {
		return Exceptions.create(ErrorInfo.message("Syntax error near '" + at.text + "' at " + at.position + ".").code(393217).build());
	}

	private static boolean isName(SqlToken t) {
		return t.kind == SqlToken.Kind.WORD || t.kind == SqlToken.Kind.QUOTED_NAME;
	}

	/** name, schema.name or catalog.schema.name. */
	public static QualifiedName parseQualifiedName(SqlTokenizer parser) throws SqlException {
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
		while (isName(parser.peek()) && parser.peekAt(1).is("=")) {
			String name = parser.next().text;
			parser.next();
			statement.options.put(name, parser.next().text);
		}
	}

	/** Skips the DATABASE or SCHEMA keyword a target name may have before it. */
	public static void parseTarget(SqlStatement statement, SqlTokenizer parser) {
		if (parser.peek().is("DATABASE") || parser.peek().is("SCHEMA")) {
			parser.next();
		}
	}

	/** WHERE condition. */
	public static Condition parseWhere(SqlTokenizer parser, SqlStatement statement) throws SqlException {
		parser.expect("WHERE");
		return parseCondition(parser);
	}

	static Condition parseCondition(SqlTokenizer p) throws SqlException {
		Condition left = parseAnd(p);
		while (p.peek().is("OR") || p.peek().is("||")) {
			p.next();
			left = new LogicalCondition(left, LogicalOperator.Or, parseAnd(p));
		}
		return left;
	}

	private static Condition parseAnd(SqlTokenizer p) throws SqlException {
		Condition left = parseNot(p);
		while (p.peek().is("AND") || p.peek().is("&&")) {
			p.next();
			left = new LogicalCondition(left, LogicalOperator.And, parseNot(p));
		}
		return left;
	}

	private static Condition parseNot(SqlTokenizer p) throws SqlException {
		if (p.peek().is("NOT") || p.peek().is("!")) {
			p.next();
			return new NotCondition(parseNot(p));
		}
		if (p.peek().is("(")) {
			p.next();
			Condition c = parseCondition(p);
			p.expect(")");
			return c;
		}
		Expression left = parseOperand(p);
		SqlToken op = p.next();
		boolean not = op.is("NOT");
		if (not) {
			op = p.next();
		}
		if (op.is("LIKE")) {
			return new ComparisonCondition(left, not ? FilterOperator.NOT_LIKE : FilterOperator.LIKE, parseOperand(p));
		}
		if (op.is("IS") && !not) {
			boolean isNot = p.peek().is("NOT") && p.next() != null;
			SqlToken nul = p.next();
			if (!nul.is("NULL")) {
				throw syntaxError(nul);
			}
			return new ComparisonCondition(left, isNot ? FilterOperator.IS_NOT : FilterOperator.IS, new Value(DataType.NULL, "NULL"));
		}
		for (FilterOperator f : FilterOperator.values()) {
			if (!not && f.ordinal() <= FilterOperator.BIGGER_EQUAL.ordinal() && (op.text.equals(f.text) || op.text.equals("!=") && f == FilterOperator.NOT_EQUAL)) {
				return new ComparisonCondition(left, f, parseOperand(p));
			}
		}
		throw syntaxError(op);
	}

	/** A literal, a column name (possibly qualified) or a variable. */
	static Expression parseOperand(SqlTokenizer p) throws SqlException {
		SqlToken t = p.next();
		switch (t.kind) {
		case STRING:
			return new Value(DataType.STRING, t.text);
		case NUMBER:
			return new Value(DataType.NUMBER, t.text);
		case VARIABLE:
			return new ObjectIdField(null, t.text);
		case WORD:
		case QUOTED_NAME:
			if (t.is("NULL")) {
				return new Value(DataType.NULL, "NULL");
			}
			if (p.peek().is(".")) {
				p.next();
				return new ObjectIdField(t.text, p.next().text);
			}
			return new ObjectIdField(null, t.text);
		default:
			if (t.is("-") && p.peek().kind == SqlToken.Kind.NUMBER) {
				return new Value(DataType.NUMBER, "-" + p.next().text);
			}
			throw syntaxError(t);
		}
	}
}
