package ElteTo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does on the driver what the Vault did not of a SELECT on one table, over the rows it gave: the
 * WHERE condition (a comparison on a pseudo column, an input rather than a value, holds), ORDER
 * BY, OFFSET and LIMIT; and, for a select list that computes, grouping with COUNT, SUM, AVG, MIN
 * and MAX, HAVING, DISTINCT and the values of the select list (UPPER, LOWER, LENGTH, COALESCE, CURRENT_TIMESTAMP and
 * the built-in functions ACOS, DATABASE, SCHEMA, MYSQL_SYSTEM_VARIABLE, which gives a @@[scope.]variable). Values are compared as the types of
 * their columns, text without regard to case.
 */
public class QueryEvaluator {

	/**
	 * Names are compared after upper-casing, so count(*) counts as an aggregate too.
	 */
	private static final List<String> AGGREGATES = List.of("COUNT", "SUM", "AVG", "MIN", "MAX");

	private final SelectStatement statement;
	private final ResultSetMetadata table;
	private final List<String> pseudoColumns = new ArrayList<>();
	private ColumnInfo[] columns;
	private MetadataService service;

	/** The statement, the columns of its table, and the PseudoColumns setting (Table=Column entries). */
	public QueryEvaluator(SelectStatement statement, ResultSetMetadata table, String[] pseudoColumns) {
		this.statement = statement;
		this.table = table;
		for (String entry : pseudoColumns) {
			// Entries without '=' or for other tables are skipped. The table part is matched
			// without case. Only the first '=' splits, so "T=a=b" gives the column "a=b".
			String[] parts = entry.split("=", 2);
			if (parts.length == 2 && PlatformInfo.equalsIgnoreCase(parts[0], statement.getTableName())) {
				this.pseudoColumns.add(parts[1].toLowerCase());
			}
		}
	}

	/**
	 * Where the built-in functions DATABASE, SCHEMA and MYSQL_SYSTEM_VARIABLE find their database; the
	 * functions added to a MetadataDriver service are called in place of the built-in ones of their names.
	 */
	public void setService(MetadataService service) {
		this.service = service;
	}

	/**
	 * Whether the select list computes: aggregates, GROUP BY, DISTINCT or an expression of no column
	 * (a @@variable too); the select list of joined sources is always computed from their rows.
	 */
	public boolean computes() {
		if (statement.isDistinct() || !statement.getGroupBy().isEmpty() || statement.getHaving() != null || statement.getTableList().size() > 1) {
			return true;
		}
		for (ObjectRecord item : statement.getSelectList()) {
			Expression plain = item instanceof AliasedExpression ? item.getExpression() : item;
			// A plain column passes through as it is. Anything else needs computing, and so does a
			// @@variable, which only looks like a column.
			if (!(plain instanceof ObjectIdField) || ((ObjectIdField) plain).getName().startsWith("@@")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The rows the query gives of the table's rows: those the conditions hold for (all of them;
	 * none, when the Vault filtered the rows wholly), sorted unless the Vault sorted them, cut
	 * unless it cut them; for a select list that computes, its values by output column
	 * (getColumns), else the table's rows.
	 */
	public List<DataRow> evaluate(List<DataRow> rows, List<? extends Expression> conditions, boolean sorted, boolean limited) throws SqlException {
		List<List<DataRow>> groups = new ArrayList<>();
		for (DataRow row : rows) {
			boolean holds = true;
			for (Expression condition : conditions) {
				// Every condition is evaluated even after one fails. An unknown (null) result
				// drops the row, as false does.
				holds &= isTrue(eval(condition, List.of(row)));
			}
			if (holds) {
				// Each kept row starts as a group of one, so grouped and ungrouped paths share one
				// list.
				groups.add(List.of(row));
			}
		}
		boolean computes = computes();
		if (computes && (hasAggregate() || !statement.getGroupBy().isEmpty())) {
			// LinkedHashMap keeps groups in the order of their first row, which is the output
			// order when nothing sorts.
			Map<List<Object>, List<DataRow>> byKey = new LinkedHashMap<>();
			for (List<DataRow> g : groups) {
				List<Object> key = new ArrayList<>();
				for (ObjectRecord e : statement.getGroupBy()) {
					Object v = eval(e, g);
					// Keys are normalized so that 'A' and 'a' fall into one group, as do 1.0 and
					// 1.
					key.add(v instanceof String ? ((String) v).toLowerCase() : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros() : v);
				}
				byKey.computeIfAbsent(key, k -> new ArrayList<>()).addAll(g);
			}
			groups = new ArrayList<>(byKey.values());
			// An aggregate with no GROUP BY over no rows still gives one row, computed over an
			// empty group.
			if (groups.isEmpty() && statement.getGroupBy().isEmpty()) {
				groups.add(new ArrayList<>());
			}
			// HAVING is tested on whole groups, after grouping and before projection.
			if (statement.getHaving() != null) {
				List<List<DataRow>> kept = new ArrayList<>();
				for (List<DataRow> g : groups) {
					if (isTrue(eval(statement.getHaving(), g))) {
						kept.add(g);
					}
				}
				groups = kept;
			}
		}
		List<DataRow> out = new ArrayList<>();
		List<List<DataRow>> sources = new ArrayList<>();
		for (List<DataRow> g : groups) {
			DataRow row = computes ? project(g) : g.get(0);
			// DISTINCT compares rows by their toString. The first of equal rows is kept, along
			// with its source group.
			if (!statement.isDistinct() || !out.stream().anyMatch(r -> r.toString().equals(row.toString()))) {
				out.add(row);
				// sources stays aligned index by index with out, so ORDER BY can read the original
				// rows behind a projected row.
				sources.add(g);
			}
		}
		// Sorting comes after DISTINCT and before OFFSET and LIMIT.
		if (!sorted && statement.getOrderBy() != null && !statement.getOrderBy().isEmpty()) {
			// Indexes are sorted rather than rows, so each row stays paired with its source group.
			// Ties keep their input order, since List.sort is stable.
			List<Integer> order = new ArrayList<>();
			for (int i = 0; i < out.size(); i++) {
				order.add(i);
			}
			List<DataRow> projected = out;
			order.sort(Comparator.comparing(i -> i, (a, b) -> compareRows(projected.get(a), sources.get(a), projected.get(b), sources.get(b))));
			List<DataRow> sortedRows = new ArrayList<>();
			for (int i : order) {
				sortedRows.add(out.get(i));
			}
			out = sortedRows;
		}
		if (!limited) {
			// An offset or limit that does not read as a number counts as none: offset 0, limit
			// unbounded.
			int offset = statement.getOffset() == null ? 0 : PlatformInfo.toInt(statement.getOffset().getValue().getString(null), 0);
			int limit = statement.getLimit() == null ? Integer.MAX_VALUE : PlatformInfo.toInt(statement.getLimit().getValue().getString(null), Integer.MAX_VALUE);
			// The end is summed in long so a large limit cannot overflow. Offset 5 with limit
			// MAX_VALUE over 8 rows gives rows 5 to 7; an offset past the end gives no rows.
			out = new ArrayList<>(out.subList(Math.min(offset, out.size()), (int) Math.min(out.size(), (long) offset + limit)));
		}
		return out;
	}

	/**
	 * The rows of the join of the left rows with the right rows on the join's ON condition: for INNER
	 * and CROSS joins (and a comma) each pair it holds for, for a LEFT join also each left row no
	 * right row pairs with, for a LEFT_SEMI join each left row some right row pairs with.
	 */
	public List<DataRow> join(List<DataRow> left, List<DataRow> right, JoinClause join) throws SqlException {
		JoinType type = join.getJoinType();
		// Any other join type is refused before any row is read.
		if (!List.of(JoinType.INNER, JoinType.CROSS, JoinType.COMMA, JoinType.LEFT, JoinType.LEFT_SEMI).contains(type)) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "A {0} join cannot be run on the driver.", type);
		}
		List<DataRow> joined = new ArrayList<>();
		for (DataRow l : left) {
			boolean paired = false;
			// A LEFT_SEMI join stops scanning right rows at the first pair, since one is enough to
			// keep the left row.
			for (int i = 0; i < right.size() && !(paired && type == JoinType.LEFT_SEMI); i++) {
				DataRow pair = new DataRow();
				for (DataRow side : List.of(l, right.get(i))) {
					side.names().forEach(n -> pair.add(n, side.getObject(n)));
				}
				// A join with no ON condition pairs every left row with every right row.
				if (join.getCondition() == null || isTrue(eval(join.getCondition(), List.of(pair)))) {
					paired = true;
					if (type != JoinType.LEFT_SEMI) {
						joined.add(pair);
					}
				}
			}
			// LEFT_SEMI keeps only the left row's own values. An unpaired left row of a LEFT join
			// is added as it is, so the right side's names are absent from it.
			if (type == JoinType.LEFT_SEMI ? paired : type == JoinType.LEFT && !paired) {
				joined.add(l);
			}
		}
		return joined;
	}

	/** The output columns of a select list that computes: each item's name (its alias, else its text) and type. */
	public ColumnInfo[] getColumns() {
		// Built on the first call and kept, so later calls give the same array.
		if (columns == null) {
			List<ColumnInfo> list = new ArrayList<>();
			List<String> keys = outputKeys();
			for (ObjectRecord item : statement.getSelectList()) {
				String name = outputName(item);
				String type = DataTypeUtil.typeName(typeOf(item instanceof AliasedExpression ? item.getExpression() : item));
				// keys.get(list.size()) is this item's key, the same one project stores its value
				// under. Two items of one name, such as two COUNT(*), therefore stay apart.
				list.add(new ItemRecord(list.size(), statement.getTableName(), keys.get(list.size()), null, name, null, name, 0, 0, 0, 0, 0, false, false, false, false,
						false, false, false, type, null, (List<String>) null));
			}
			columns = list.toArray(new ColumnInfo[0]);
		}
		return columns;
	}

	private static String outputName(ObjectRecord item) {
		// An item with no alias that is neither aliased nor a plain column is named by its text as
		// toString gives it.
		return item.hasAlias() ? item.getAlias() : item instanceof AliasedExpression ? item.getName() : item instanceof ObjectIdField ? item.getName() : item.toString();
	}

	/** The key of each output value in a computed row: its output name, told apart by its place where an item before has that name. */
	private List<String> outputKeys() {
		List<String> keys = new ArrayList<>();
		for (ObjectRecord item : statement.getSelectList()) {
			String name = outputName(item);
			// A repeated name gets '#' and its 1-based place: items a and A give the keys a and
			// A#2.
			keys.add(keys.stream().anyMatch(name::equalsIgnoreCase) ? name + "#" + (keys.size() + 1) : name);
		}
		return keys;
	}

	/** How the rows hold the column: as qualifier.name where the table has it so (joined sources), else by its name. */
	private String keyOf(ObjectIdField column) {
		// An alias is preferred over the table name as qualifier.
		String qualified = PlatformInfo.coalesce(column.getTableAlias(), column.getTableName()) + "." + column.getName();
		return table.getColumn(qualified) != null ? qualified : column.getName();
	}

	private int typeOf(Expression e) {
		if (e instanceof ObjectIdField && table.getColumn(keyOf((ObjectIdField) e)) != null) {
			return table.getColumn(keyOf((ObjectIdField) e)).getDataType();
		}
		// COUNT is BIGINT, and AVG is typed as AverageFunction types it. SUM, MIN and MAX take
		// their argument's type. An aggregate with no argument takes VARCHAR as its argument type.
		if (e instanceof FunctionCall && AGGREGATES.contains(((FunctionCall) e).getName().toUpperCase())) {
			String name = ((FunctionCall) e).getName().toUpperCase();
			int argument = ((FunctionCall) e).getArguments().isEmpty() ? Types.VARCHAR : typeOf((Expression) ((FunctionCall) e).getArguments().get(0));
			return name.equals("COUNT") ? Types.BIGINT : name.equals("AVG") ? averageType(argument) : argument;
		}
		if (e instanceof FunctionCall && ((FunctionCall) e).getName().equalsIgnoreCase("CURRENT_TIMESTAMP")) {
			return Types.TIMESTAMP;
		}
		// Arithmetic and numeric literals report DOUBLE, though eval computes them as BigDecimal.
		if (e instanceof BinaryExpression || e instanceof Value && ((Value) e).getType() == DataType.NUMBER) {
			return Types.DOUBLE;
		}
		// Everything else reports VARCHAR, including columns the table lacks and other functions.
		return Types.VARCHAR;
	}

	/** The type AverageFunction gives an average of the argument type. */
	private static int averageType(int argument) {
		// An expression that only reports the argument type is all AverageFunction needs to give
		// its result type. The driver and this evaluator then agree on the type of an average.
		ExpressionNode typed = new ExpressionNode() {
			@Override
			public Object evaluate(EvalContext context, DataRow row) {
				return null;
			}

			@Override
			public ColumnType getType(EvalContext context) {
				return new ColumnType(argument, 0, 0, 0);
			}

			@Override
			public boolean isConstant() {
				return false;
			}
		};
		try {
			return new AverageFunction(null, List.of(typed)).getType(() -> null).sqlType;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private DataRow project(List<DataRow> group) throws SqlException {
		DataRow row = new DataRow();
		List<String> keys = outputKeys();
		int i = 0;
		for (ObjectRecord item : statement.getSelectList()) {
			// * has no single value per group, so it is refused rather than projected.
			if (item instanceof ObjectIdField && "*".equals(item.getName())) {
				throw Exceptions.create(393220, ErrorCategory.SQL, "* cannot be selected with values that are computed.");
			}
			row.set(keys.get(i++), eval(item instanceof AliasedExpression ? item.getExpression() : item, group));
		}
		return row;
	}

	private boolean hasAggregate() {
		for (ObjectRecord item : statement.getSelectList()) {
			if (containsAggregate(item)) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsAggregate(Expression e) {
		if (e instanceof FunctionCall) {
			if (AGGREGATES.contains(((FunctionCall) e).getName().toUpperCase())) {
				return true;
			}
			for (Object a : ((FunctionCall) e).getArguments()) {
				if (containsAggregate((Expression) a)) {
					return true;
				}
			}
		}
		if (e instanceof CompositeExpression) {
			for (Expression child : ((CompositeExpression) e).getChildren()) {
				if (containsAggregate(child)) {
					return true;
				}
			}
		}
		return false;
	}

	private int compareRows(DataRow a, List<DataRow> sourceA, DataRow b, List<DataRow> sourceB) {
		try {
			for (OrderByItem item : statement.getOrderBy()) {
				Expression e = item.getExpression();
				// An unqualified ORDER BY name found among the output names, such as an alias,
				// sorts by the computed value. Any other expression is evaluated on the source
				// rows.
				boolean output = computes() && e instanceof ObjectIdField && ((ObjectIdField) e).getTableName() == null
						&& a.names().stream().anyMatch(((ObjectIdField) e).getName()::equalsIgnoreCase);
				Object x = output ? a.getObject(((ObjectIdField) e).getName()) : eval(e, sourceA);
				Object y = output ? b.getObject(((ObjectIdField) e).getName()) : eval(e, sourceB);
				// Nulls sort first ascending and last descending.
				int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
				if (c != 0) {
					return item.getDirection() == SortOrder.Desc ? -c : c;
				}
			}
			return 0;
		} catch (SqlException e) {
			// A Comparator cannot throw SqlException, so the sort's caller sees an
			// IllegalStateException instead.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The value of the expression for a group of rows (one row when nothing is grouped). */
	Object eval(Expression e, List<DataRow> rows) throws SqlException {
		if (e instanceof AliasedExpression) {
			return eval(((AliasedExpression) e).getExpression(), rows);
		}
		if (e instanceof Value) {
			TypedValue v = ((Value) e).getValue();
			// Numbers become BigDecimal so that arithmetic and comparison are exact.
			return v == null || v.getType() == DataType.NULL ? null : v.getType() == DataType.NUMBER ? new BigDecimal(v.getString(null))
					: v.getType() == DataType.BOOLEAN ? Boolean.valueOf(v.getString(null)) : v.getString(null);
		}
		if (e instanceof ObjectIdField) {
			String name = ((ObjectIdField) e).getName();
			if (name.startsWith("@@")) {
				// A bare @@x is read in SESSION scope; @@global.x gives the scope "global" and the
				// variable x.
				String[] parts = name.substring(2).split("\\.", 2);
				RowList<Value> operands = new RowList<>();
				operands.add(new Value(DataType.STRING, parts[parts.length - 1]));
				operands.add(new Value(DataType.STRING, parts.length == 2 ? parts[0] : "SESSION"));
				operands.add(new Value(DataType.STRING, statement.context == null ? null : statement.context.defaultSchema));
				return function(new FunctionCall("MYSQL_SYSTEM_VARIABLE", operands), rows);
			}
			String key = keyOf((ObjectIdField) e);
			// A qualified column the table lacks is an error, unless the table describes no
			// columns at all.
			if (((ObjectIdField) e).getTableName() != null && table.getColumn(key) == null && table.getColumn(name) == null && !table.isEmpty()) {
				throw Exceptions.create(ErrorCategory.CORE, "The column '{0}' was not found.", e);
			}
			// An empty group, as in an aggregate over no rows, reads its columns as null.
			if (rows.isEmpty()) {
				return null;
			}
			// Only the group's first row is read: outside an aggregate, a column has one value per
			// group.
			Object raw = rows.get(0).getObject(key);
			ColumnInfo column = table.getColumn(key);
			if (column == null || raw == null) {
				return raw;
			}
			try {
				// A negative scale is taken as 0.
				Object typed = ColumnType.convert(raw, column.getDataType(), Math.max(column.getScale(), 0));
				// Other Number types are made BigDecimal, so every number compares and adds alike.
				return typed instanceof Number && !(typed instanceof BigDecimal) ? new BigDecimal(typed.toString()) : typed;
			} catch (SqlException notOfItsType) {
				// A value that is not of its column's type is kept as it came.
				return raw;
			}
		}
		if (e instanceof FunctionCall) {
			return function((FunctionCall) e, rows);
		}
		if (e instanceof BinaryExpression) {
			Object l = eval(((BinaryExpression) e).getLeft(), rows);
			Object r = eval(((BinaryExpression) e).getRight(), rows);
			// Null on either side gives null.
			if (l == null || r == null) {
				return null;
			}
			// Operands go through their text, so one that is not numeric, a date included, throws
			// NumberFormatException.
			BigDecimal x = new BigDecimal(l.toString());
			BigDecimal y = new BigDecimal(r.toString());
			switch (((BinaryExpression) e).getOperator()) {
			case PLUS:
				return x.add(y);
			case MINUS:
				return x.subtract(y);
			case MULTIPLY:
				return x.multiply(y);
			case DIVIDE:
				// Division by zero gives null instead of throwing. The quotient is rounded to 16
				// digits, so 1/3 gives 0.3333333333333333.
				return y.signum() == 0 ? null : x.divide(y, MathContext.DECIMAL64);
			default:
				// Every other operator is taken as remainder, which also gives null for a zero
				// divisor.
				return y.signum() == 0 ? null : x.remainder(y);
			}
		}
		if (e instanceof LogicalCondition) {
			Boolean l = truth(eval(((LogicalCondition) e).getLeft(), rows));
			Boolean r = truth(eval(((LogicalCondition) e).getRight(), rows));
			if (((LogicalCondition) e).getOperator() == LogicalOperator.And) {
				// AND is three-valued: any false wins, otherwise any unknown gives null. Both
				// sides are always evaluated.
				return Boolean.FALSE.equals(l) || Boolean.FALSE.equals(r) ? Boolean.FALSE : l == null || r == null ? null : Boolean.TRUE;
			}
			// OR is three-valued: any true wins, otherwise any unknown gives null.
			return Boolean.TRUE.equals(l) || Boolean.TRUE.equals(r) ? Boolean.TRUE : l == null || r == null ? null : Boolean.FALSE;
		}
		if (e instanceof NotCondition) {
			Boolean v = truth(eval(((NotCondition) e).getOperand(), rows));
			return v == null ? null : !v;
		}
		if (e instanceof ComparisonCondition) {
			return comparison((ComparisonCondition) e, rows);
		}
		throw Exceptions.create(393220, ErrorCategory.SQL, "{0} cannot be evaluated on the driver.", e);
	}

	private Object comparison(ComparisonCondition c, List<DataRow> rows) throws SqlException {
		// Only the left side is checked, so a condition written as value = pseudo column is
		// evaluated normally.
		if (c.getLeft() instanceof ObjectIdField && pseudoColumns.contains(((ObjectIdField) c.getLeft()).getName().toLowerCase())) {
			return Boolean.TRUE;
		}
		Object left = eval(c.getLeft(), rows);
		FilterOperator op = c.getOperator();
		if (op == FilterOperator.IS || op == FilterOperator.IS_NOT) {
			// IS and IS NOT test only for null and never give null; the right side is not
			// evaluated.
			return (left == null) == (op == FilterOperator.IS);
		}
		if (op == FilterOperator.IN || op == FilterOperator.NOT_IN) {
			// A null left makes IN and NOT IN unknown. Null items are skipped, so x NOT IN (1,
			// NULL) is true when x is 2.
			if (left == null) {
				return null;
			}
			boolean found = false;
			for (Expression item : ((CompositeExpression) c.getRight()).getChildren()) {
				Object v = eval(item, rows);
				found |= v != null && compare(left, v) == 0;
			}
			return found == (op == FilterOperator.IN);
		}
		Object right = eval(c.getRight(), rows);
		if (left == null || right == null) {
			return null;
		}
		if (op == FilterOperator.LIKE || op == FilterOperator.NOT_LIKE) {
			// % and _ become .* and . between quoted literal runs. (?is) ignores case and lets .
			// match line ends.
			String pattern = "(?is)" + java.util.regex.Pattern.quote(right.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
			return left.toString().matches(pattern) == (op == FilterOperator.LIKE);
		}
		// NOT_DISTINCT_FROM and DISTINCT_FROM act as = and <> here, because a null on either side
		// has already given null.
		int cmp = compare(left, right);
		switch (op) {
		case EQUAL:
		case NOT_DISTINCT_FROM:
			return cmp == 0;
		case NOT_EQUAL:
		case DISTINCT_FROM:
			return cmp != 0;
		case SMALLER:
			return cmp < 0;
		case SMALLER_EQUAL:
			return cmp <= 0;
		case BIGGER:
			return cmp > 0;
		case BIGGER_EQUAL:
			return cmp >= 0;
		default:
			throw Exceptions.create(393220, ErrorCategory.SQL, "{0} cannot be evaluated on the driver.", c);
		}
	}

	private Object function(FunctionCall f, List<DataRow> rows) throws SqlException {
		String name = f.getName().toUpperCase();
		List<?> args = f.getArguments();
		if (AGGREGATES.contains(name)) {
			long count = 0;
			BigDecimal sum = BigDecimal.ZERO;
			Object extreme = null;
			// COUNT() and COUNT(*) count every row, each as the value 1.
			boolean star = args.isEmpty() || args.get(0) instanceof ObjectIdField && "*".equals(((ObjectIdField) args.get(0)).getName());
			for (DataRow row : rows) {
				Object v = star ? 1 : eval((Expression) args.get(0), List.of(row));
				// Every aggregate skips nulls, so COUNT(col) counts only values that are not null.
				if (v == null) {
					continue;
				}
				count++;
				if (name.equals("SUM") || name.equals("AVG")) {
					// Dates are summed as epoch milliseconds, so an average of dates can be turned
					// back into an instant.
					sum = sum.add(v instanceof java.util.Date ? BigDecimal.valueOf(((java.util.Date) v).getTime()) : new BigDecimal(v.toString()));
				}
				// extreme is tracked for every aggregate; for AVG it tells whether the values were
				// dates. compare orders text without case, and the first of equal values is kept.
				if (extreme == null || (name.equals("MAX") ? compare(v, extreme) > 0 : compare(v, extreme) < 0)) {
					extreme = v;
				}
			}
			Object result = AggregateFunction.result(name, count, sum, extreme);
			// An average of dates or times is the one of their mean instant.
			return name.equals("AVG") && extreme instanceof java.util.Date
					? ColumnType.convert(new java.util.Date(((BigDecimal) result).longValue()), typeOf((Expression) args.get(0)), 0) : result;
		}
		// Only the first argument is evaluated here; COALESCE evaluates its own list.
		Object v = args.isEmpty() ? null : eval((Expression) args.get(0), rows);
		switch (name) {
		case "UPPER":
		case "UCASE":
			return v == null ? null : v.toString().toUpperCase();
		case "LOWER":
		case "LCASE":
			return v == null ? null : v.toString().toLowerCase();
		case "LENGTH":
			// The length is counted in UTF-16 chars, as String.length counts.
			return v == null ? null : BigDecimal.valueOf(v.toString().length());
		case "CURRENT_TIMESTAMP":
			// Each call reads the clock anew, so the rows of one query can differ.
			return new java.sql.Timestamp(System.currentTimeMillis());
		case "COALESCE":
		case "IFNULL":
			for (Object a : args) {
				Object x = eval((Expression) a, rows);
				if (x != null) {
					return x;
				}
			}
			return null;
		default:
			// Service functions come first, so one that has a built-in's name is found before the
			// built-in.
			List<FunctionDefinition> defined = new ArrayList<>(service instanceof MetadataDriver ? ((MetadataDriver) service).getFunctions() : List.of());
			defined.addAll(List.of(new ArccosFunction(), new DatabaseFunction(service), new SchemaFunction(service), new SystemVariableFunction(service)));
			for (FunctionDefinition builtin : defined) {
				if (builtin.getName().equalsIgnoreCase(name)) {
					Object[] values = new Object[args.size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = eval((Expression) args.get(i), rows);
						// BigDecimal arguments are passed as double, so large or precise numbers
						// can lose digits.
						values[i] = values[i] instanceof BigDecimal ? ((BigDecimal) values[i]).doubleValue() : values[i];
					}
					try {
						return builtin.invoke(null, values);
					} catch (SqlException e) {
						throw e;
					} catch (Exception e) {
						throw Exceptions.wrap(e);
					}
				}
			}
			throw Exceptions.create(393220, ErrorCategory.SQL, "The function {0} cannot be evaluated on the driver.", f.getName());
		}
	}

	private static Boolean truth(Object v) {
		// A value that is not a Boolean is read through its text, with false as the default.
		return v == null ? null : v instanceof Boolean ? (Boolean) v : PlatformInfo.toBoolean(v.toString(), false);
	}

	private static boolean isTrue(Object v) {
		return Boolean.TRUE.equals(truth(v));
	}

	/** Numbers as numbers, dates and times as instants, anything else as text without regard to case. */
	@SuppressWarnings("unchecked")
	static int compare(Object a, Object b) throws SqlException {
		// A numeric side makes both compare as numbers. If the other side is not numeric, both are
		// compared as text without case.
		if (a instanceof Number || b instanceof Number) {
			try {
				return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
			} catch (NumberFormatException e) {
				return a.toString().compareToIgnoreCase(b.toString());
			}
		}
		if (a instanceof java.util.Date || b instanceof java.util.Date) {
			// Text compared against a date is parsed to an instant first.
			long x = a instanceof java.util.Date ? ((java.util.Date) a).getTime() : DateValue.parse(a.toString(), false, true).toMillis();
			long y = b instanceof java.util.Date ? ((java.util.Date) b).getTime() : DateValue.parse(b.toString(), false, true).toMillis();
			return Long.compare(x, y);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return Boolean.compare(PlatformInfo.toBoolean(a.toString(), false), PlatformInfo.toBoolean(b.toString(), false));
		}
		// Callers rule out null before calling; a null argument would throw here.
		return a.toString().compareToIgnoreCase(b.toString());
	}
}
