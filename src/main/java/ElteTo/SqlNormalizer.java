/*
 * Normalizes a parsed SQL statement and resolves column references against known tables. normalize
 * lets a StatementRewriter work on the statement with a ConnectionHolder around any connection,
 * releases the holder, and folds the collected errors into one SqlException read back through
 * getError. The static helpers rebuild expression trees: resolveExpression and resolveCondition
 * recurse into each other, and callers detect change by comparing the returned object with the
 * original by reference. aliasUniqueColumns gives an explicit alias to each unresolved result
 * column whose name occurs once.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.List;

public final class SqlNormalizer {
	private SqlException error;

	public static boolean enabled = false;

	/**
	 * Rewrite errors collected in the list are not thrown here; the caller checks getError
	 * afterwards. The statement object passed in is the one returned.
	 */
	public SqlStatement normalize(QueryContext queryContext, SqlStatement statement, VaultConnection connection)
	{
		List<Exception> exceptions = new ArrayList<Exception>();
		ConnectionHolder connectionHolder = null;

		if (connection != null)
		{
			connectionHolder = new ConnectionHolder(connection);
		}

		// The rewriter gets both the raw connection and the holder; both are null when no
		// connection was given.
		StatementRewriter rw = new StatementRewriter(queryContext, connection, connectionHolder, exceptions);
		rw.rewrite(statement);

		// Release happens only for a holder this call created.
		if (connectionHolder != null)
		{
			connectionHolder.release();
		}

		SqlStatement result = statement;

		// The error is that of this call: a clean run clears the one before.
		this.error = exceptions.size() > 0 ? SqlNormalizer.combineErrors(exceptions) : null;
		return result;
	}

	public Exception getError()
	{
		return this.error;
	}

	/**
	 * Two passes: the first collects every ResultColumn, the second looks at each unresolved one
	 * and counts how many collected columns share its name under PlatformInfo.equalsText. A count
	 * of one means the column matches only itself. Example: unresolved columns a, a, b give counts
	 * 2, 2 and 1, so only b is replaced.
	 */
	public static void aliasUniqueColumns(RowList<ObjectRecord> columns) throws Exception
	{
		ArrayList<ResultColumn> namedColumns = new ArrayList<ResultColumn>();

		for (int i = 0; i < columns.size(); i++)
		{
			ObjectRecord selectedItem = (ObjectRecord)columns.get(i);
			if (selectedItem instanceof ResultColumn)
			{
				namedColumns.add((ResultColumn)selectedItem);
			}
		}

		for (int i = 0; i < columns.size(); i++)
		{
			ObjectRecord selectedItem = (ObjectRecord)columns.get(i);
			if (selectedItem instanceof ResultColumn)
			{
				ResultColumn resultColumn = (ResultColumn)selectedItem;
				if (!resultColumn.isResolved())
				{
					int duplicateCount = 0;
					for (int j = 0; j < namedColumns.size(); j++)
					{
						ResultColumn rc = (ResultColumn)namedColumns.get(j);
						if (PlatformInfo.equalsText(rc.getName(), resultColumn.getName()))
						{
							duplicateCount++;
						}
					}

					if (1 == duplicateCount)
					{
						Object replaceColumn = null;
						String alias = null;

						// A UDF column keeps its existing alias; any other column is aliased with
						// its own name, e.g. a column named total gets alias total.
						if ((resultColumn.getFunctionType() != null) &&
								(PlatformInfo.equalsText("UDF", resultColumn.getFunctionType())))
						{
							alias = resultColumn.getAlias();
						}
						else
						{
							alias = resultColumn.getName();
						}

						// The copy keeps name, expressions and data type; an AliasedColumn also
						// keeps its alias target and is built with the flag true.
						if ((resultColumn instanceof AliasedColumn))
						{
							replaceColumn = new AliasedColumn(
									resultColumn.getName(),
									alias,
									resultColumn.getExpressions(),
									true,
									resultColumn.getDataType(), ((AliasedColumn)resultColumn).getAliasTarget());
						}
						else
						{
							replaceColumn = new ResultColumn(
									resultColumn.getName(),
									alias,
									resultColumn.getExpressions(),
									resultColumn.getDataType());
						}
						// set keeps the list size, so the outer loop's indexes stay valid while
						// replacing.
						columns.set(i, (ObjectRecord)replaceColumn);
					}
				}
			}
		}
	}

	/**
	 * Dispatch by type: a ResultColumn is rebuilt from resolved sub-expressions, an aliased
	 * BinaryExpression has both sides resolved, a Value is kept, and an ObjectIdField is looked up
	 * in tableNames. Any other type is returned as given.
	 */
	public static ObjectRecord resolveExpression(ObjectRecord resolvedItem, RowList<ObjectRecord> tableNames) throws Exception
	{
		ObjectRecord result = resolvedItem;
		if ((resolvedItem instanceof ResultColumn))
		{
			ResultColumn resultColumn = (ResultColumn)resolvedItem;
			boolean anythingChanged = false;
			RowList resultCriteria = new RowList();

			// ObjectRecord parts recurse here, Condition parts go through resolveCondition,
			// anything else is kept; a change is noticed only by a different reference.
			for (Expression criteria : resultColumn.getExpressions())
			{
				if ((criteria instanceof ObjectRecord))
				{
					ObjectRecord exprResolved = resolveExpression((ObjectRecord)criteria, tableNames);
					resultCriteria.add(exprResolved);
					if (exprResolved != criteria)
					{
						anythingChanged = true;
					}
				}
				else if ((criteria instanceof Condition))
				{
					Condition condResolved = resolveCondition((Condition)criteria, tableNames);
					resultCriteria.add(condResolved);
					if (condResolved != criteria)
					{
						anythingChanged = true;
					}
				}
				else
				{
					resultCriteria.add(criteria);
				}
			}

			// With no changed part the original instance is returned, so a caller's reference
			// check also sees no change.
			if (!anythingChanged)
			{
				return resultColumn;
			}

			if ((resultColumn instanceof AliasedColumn))
			{
				result = new AliasedColumn(
						resultColumn.getName(),
						resultColumn.getAlias(),
						resultCriteria,
						true,
						resultColumn.getDataType(), ((AliasedColumn)resultColumn).getAliasTarget());
			}
			else
			{
				result = new ResultColumn(resultColumn.getName(), resultColumn.getAlias(), resultCriteria, resultColumn.getDataType());
			}
		}
		else if ((resolvedItem instanceof AliasedExpression) && ((AliasedExpression)resolvedItem).getExpression() instanceof BinaryExpression)
		{
			AliasedExpression aliasedOperation = (AliasedExpression)resolvedItem;
			// An aliased operation is always rebuilt, even when neither side changed, so it never
			// compares equal by reference.
			BinaryExpression args = (BinaryExpression)aliasedOperation.getExpression();
			Expression left = args.getLeft();
			Expression right = args.getRight();
			if ((left instanceof ObjectRecord))
			{
				left = resolveExpression((ObjectRecord)left, tableNames);
			}
			if ((right instanceof ObjectRecord))
			{
				right = resolveExpression((ObjectRecord)right, tableNames);
			}
			return new AliasedExpression(
					aliasedOperation.getAlias(),
					new BinaryExpression(args.getOperator(), left, right),
					aliasedOperation.isResolved());
		}
		else if ((resolvedItem instanceof Value))
		{
			result = resolvedItem;
		}
		else if ((resolvedItem instanceof ObjectIdField))
		{
			ObjectIdField objectIdField = (ObjectIdField)resolvedItem;
			if (!objectIdField.isResolved())
			{
				ExpressionMatcher matcher = new ExpressionMatcher();
				ObjectRecord resolvedExpression = null;
				// The first entry the matcher accepts is used; later entries are never checked.
				for (ObjectRecord tableName : tableNames)
				{
					if (matcher.matches(objectIdField, tableName))
					{
						resolvedExpression = tableName;
						break;
					}

				}

				// A matched field keeps the reference's own table name when it has one, else takes
				// the match's; e.g. an unqualified id matching orders.id becomes orders.id.
				if ((resolvedExpression instanceof ObjectIdField))
				{
					if (objectIdField.getTableName() != null)
					{
						return new ObjectIdField(objectIdField.getTableName(), resolvedExpression.getName());
					}
					return new ObjectIdField(resolvedExpression.getTableName(), resolvedExpression.getName());
				}if (((resolvedExpression instanceof ResultColumn)) && (resolvedExpression.isResolved()))
				{
					if ((resolvedExpression instanceof AliasedColumn))
					{
						return new AliasedColumn(
								resolvedExpression.getName(),
								resolvedExpression.getAlias(),
								((AliasedColumn)resolvedExpression).getExpressions(),
								false,
								((AliasedColumn)resolvedExpression).getDataType(), ((AliasedColumn)resolvedExpression).getAliasTarget());
					}
					return new ResultColumn(
							resolvedExpression.getName(),
							resolvedExpression.getAlias(),
							((ResultColumn)resolvedExpression).getExpressions(),
							false,
							((ResultColumn)resolvedExpression).getDataType());
				}if (resolvedExpression != null)
				{
					result = resolvedExpression;
				}
			}
			else
			{
				// An already resolved field is copied too, so it never returns as the same
				// instance.
				result = new ObjectIdField(objectIdField.getTableName(), objectIdField.getName());
			}
		}

		return result;
	}

	/**
	 * Logical and comparison conditions are always rebuilt; exists conditions, and a NOT whose
	 * inner part is not a Condition, come back as the same instance.
	 */
	private static Condition resolveCondition(Condition condition, RowList<ObjectRecord> tableNames) throws Exception {
		Condition result = condition;
		if ((condition instanceof LogicalCondition)) {
			LogicalCondition logicalCondition = (LogicalCondition)condition;
			Expression left = logicalCondition.getLeft();
			Expression right = logicalCondition.getRight();
			if ((left instanceof Condition)) {
				// Only Condition operands recurse; other operands are reused as they are.
				left = resolveCondition((Condition)left, tableNames);
			}
			if ((right instanceof Condition)) {
				right = resolveCondition((Condition)right, tableNames);
			}
			return new LogicalCondition(left, logicalCondition.getOperator(), right);
		}
			if ((condition instanceof NotCondition)) {
				Expression negatedOperand = ((NotCondition)condition).getOperand();
				if ((negatedOperand instanceof Condition)) {
					Condition inner = resolveCondition((Condition)negatedOperand, tableNames);
					return new NotCondition(inner);
				}
			} else if ((condition instanceof ExistsCondition)) {
				ExistsCondition existsCondition = (ExistsCondition)condition;
			} else if ((condition instanceof ComparisonCondition)) {
				ComparisonCondition comparisonCondition = (ComparisonCondition)condition;
				Expression left = comparisonCondition.getLeft();
				Expression right = comparisonCondition.getRight();
				// Comparison sides are resolved as expressions, and the operator and qualifier are
				// carried over.
				if ((left instanceof ObjectRecord)) {
					left = resolveExpression((ObjectRecord)left, tableNames);
				}
				if ((right instanceof ObjectRecord)) {
					right = resolveExpression((ObjectRecord)right, tableNames);
				}
				result = new ComparisonCondition(left, comparisonCondition.getOperator(), comparisonCondition.getQualifier(), right);
			}
		return result;
	}

	/**
	 * Joins all messages, one per line. The result is marked fatal if any error, or the direct
	 * cause of one, passes isFatalError.
	 */
	private static SqlException combineErrors(List<Exception> exceptions)
	{
		StringBuilder errorSB = new StringBuilder();
		boolean mustThrow = false;
		for (Exception ex : exceptions) {
			// The separator goes before every message except the first.
			if (errorSB.length() > 0) errorSB.append(System.lineSeparator());
			errorSB.append(PlatformInfo.describe(ex));
			if (SqlNormalizer.isFatalError(ex))
				mustThrow = true;
			else {
				// Only the direct cause is checked; causes further down the chain are ignored, and
				// a null cause is not fatal.
				if (!isFatalError(ex.getCause())) {
					continue;
				}
				mustThrow = true;
			}
		}

		if (mustThrow)
		{
			// Both outcomes return an SqlException; only the first argument differs.
			return new SqlException("Fatal error on normalization", errorSB.toString());
		}
		return new SqlException("Common error on normalization", errorSB.toString());
	}

	/**
	 * True for any SqlException whose code is not the no-support code, including the two
	 * ambiguity codes; false for anything else and for null.
	 */
	public static boolean isFatalError(Throwable t)
	{
		if ((t instanceof SqlException))
		{
			if (PlatformInfo.equalsText("Column Ambiguous Exception", Exceptions.getCode((SqlException)t)))
			{
				return true;
			}
			if (PlatformInfo.equalsText("Table Ambiguous Exception", Exceptions.getCode((SqlException)t)))
			{
				return true;
			}
			if (!PlatformInfo.equalsText("Normalization No Support Exception", Exceptions.getCode((SqlException)t)))
			{
				return true;
			}
		}
		return false;
	}
}
