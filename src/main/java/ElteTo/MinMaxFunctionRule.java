package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a MIN or MAX over a non-indexed plain column into a sort with limit 1. This is only
 * done for plain single-table selects with no other clauses.
 */
public final class MinMaxFunctionRule extends CriteriaVisitor 
{
	private VaultResponse evaluator = null;

	public MinMaxFunctionRule(RuleType ruleType, VaultConnection conn, MetadataClient metadataClient, List<Exception> exList) 
	{
		super(ruleType, metadataClient, exList);
		try
		{
			// evaluator stays null on failure, and isApplicable then turns the rule off.
			this.evaluator = conn.getResponse();
		} catch (Exception e3) { 
			/*If we can't get a response object, that's okay, we just won't optimize.*/
		}
	}

	@Override
	public void visit(SqlStatement q, VisitContext depth) 
	{
		try 
		{
			if(!(q instanceof SelectStatement)) 
			{
				// We only deal with select statements
				return;
			}

			if(hasOtherClauses((SelectStatement) q)) 
			{
				// Cannot optimize the min or max function when there is i.e a where clause
			    
				return;
			}

			// The work is done on a clone, so the original query only changes once the rewrite has
			// been checked.
			SelectStatement s = (SelectStatement) q.clone();
			List<FunctionCall> functions = collectMinMaxCalls(s.getFrom(), s.getSelectList());
			if (null == functions || functions.isEmpty())
			{
				// No min/max functions to optimize
				return ;
			}

			// Convert:
			// select max(v_object_version) from binder__v to (optimized as) => 
			// select v_object_version from binder__v order by v_object_version desc limit 1

			rewriteAsSort(s, functions);
			
			// Replace the query with the new one
			// Complete means the one row came back: on an empty table, or one with only NULLs in the
			// column, MIN and MAX give a NULL row that the rewrite would not, so it is not used.
			if (evaluator.execute(new QueryRequest(new ParsedQuery(s),1)).getStatus() == CompletionStatus.Complete)
			{
				((SelectStatement) q).setSelectList(s.getSelectList());
				SelectStatement statement = ((SelectStatement)q);
				statement.where = s.getWhere();
				statement.setOrderBy(s.getOrderBy());
				statement.setLimit(s.getLimit()); 
			}
			
		} catch (Exception e) {
			// Errors are collected, not thrown, so the rest of the processing continues.
			this.errors.add(e);
		}

		return;
	}

	@Override
	protected boolean accepts(SqlStatement q) 
	{
		// This rule only handles these two rule types, and only when an evaluator was obtained.
		if ((this.ruleType != RuleType.TransformMinFunction && this.ruleType != RuleType.TransformMaxFunction) || evaluator == null)
		{
			return false;
		}

		return isSupported(q);
	}

	private void rewriteAsSort(SelectStatement query, List<FunctionCall> functions) 
	{
		RowList<OrderByItem> orders = new RowList<OrderByItem>();
		for (FunctionCall f : functions)
		{
			ObjectIdField c = (ObjectIdField) f.getArguments().get(0);
			// MAX sorts descending and MIN ascending; the first row is then the extreme value.
			SortOrder order = ruleType == RuleType.TransformMaxFunction ? SortOrder.Desc : SortOrder.Asc;
			OrderByItem o = new OrderByItem(c, order,false, false);
			// MIN and MAX pass over NULLs, so the sorted rows leave them out too.
			query.where = new ComparisonCondition(c, FilterOperator.IS_NOT, new Value(ValueFactory.nullValue()));
			orders.add(o);
			
			int i = query.getSelectList().indexOf(f);
			// Replace the min or max function with the column itself
			if (-1 != i)
			{
			    if(f.hasAlias()){
			      // The function's alias is carried onto the column that replaces it.
			      c = (ObjectIdField) new ColumnBuilder().setExpression(c).setAlias(f.getAlias()).build();
			    }
				query.getSelectList().set(i, c);
			}
		}
		
		query.setOrderBy(orders);
		query.setLimit(new Value(new TypedValue(DataType.NUMBER, "1")));
	}

	/**
	 * Any grouping, partitioning, filtering, ordering, paging, DISTINCT, join, more than one
	 * table, or union blocks the rewrite.
	 */
	private static boolean hasOtherClauses(SelectStatement s) 
	{
		RowList groupBy = s.getGroupBy();
		if (groupBy != null && !groupBy.isEmpty())
		{
			return true;
		}

		RowList partitionBy = s.getPartitionBy();
		if (partitionBy != null && !partitionBy.isEmpty())
		{
			return true;
		}

		if (s.getWhere() != null ||
		        (s.getOrderBy() != null && !s.getOrderBy().isEmpty()) ||
		        s.getLimit() != null ||
		        s.getOffset() != null ||
		        s.isDistinct())
		{
			return true;
		}

		if (!FromClauses.isSimpleTable(s.getFrom())) 
		{
			// Ignore from clause with join or joins
			return true;
		}
		
		if(s.getTableList() != null && s.getTableList().size() > 1)
		{
			return true;
		}

		if(s.getUnions() != null && s.getUnions().size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns null as soon as any select item rules out the rewrite: another function, an OVER
	 * clause, a non-column argument, an indexed column, or a non-literal item. Literals are
	 * allowed.
	 */
	private List<FunctionCall> collectMinMaxCalls(TableReference from, RowList<ObjectRecord> selectList) 
	{

		List<FunctionCall> functions = new ArrayList<FunctionCall>();
		String column = null;
		for (ObjectRecord e : selectList)
		{
			if (e instanceof FunctionCall)
			{
				FunctionCall f = (FunctionCall) e;
				RowList<ObjectRecord> params = f.getArguments();
				String funcName = ruleType == RuleType.TransformMaxFunction ? "MAX" : "MIN";
				if (funcName.equalsIgnoreCase(f.getName()) && !params.isEmpty())
				{
					// We only optimize for plain columns.
					if (!(params.get(0) instanceof ObjectIdField) || f.getOverClause() != null)
					{
						return null;
					}
					ObjectIdField col = (ObjectIdField) params.get(0);
					// One sorted row holds the extreme of one column only.
					if (column != null && !column.equalsIgnoreCase(col.toString()))
					{
						return null;
					}
					column = col.toString();
					TableReference t = col.getTable();
					// A column with no table qualifier is resolved against the FROM table.
					if (null == t) t = from;
					
					// Only optimize if the column is not indexed
					if (! isColumnIndexed(t, col.getName()))
					{
						functions.add(f);
					}
					else
					{
						return null;
					}
				}
				else
				{
					// Any other function call prevents the optimization
					return null;
				}
			} else if (!(e instanceof Value))
			{
				return null;
			}
		}

		return functions;
	}

	/**
	 * Any doubt counts as indexed: an index lookup failure, no index list, or a column not listed
	 * all return true.
	 */
	private boolean isColumnIndexed(TableReference t, String columnName) 
	{
		try
		{
			IndexInfo[] indices = this.metadataClient.getIndexes(t.getCatalog(), t.getSchema(), t.getName());
			if (null != indices && indices.length > 0)
			{
			    for (int i=0; i < indices.length; i++)
			    {
				IndexInfo idx = indices[i];

				if (PlatformInfo.equalsIgnoreCase(columnName, idx.getColumnName())) return idx.isIndexed();
			    }

			    // Can't find the column among the indexes: treat it as indexed, so no optimization.
			    return true;
			}
		}
		catch (Exception e) 
		{
			// Index metadata is not available: treat the column as indexed, so no optimization.
		}
	
		return true;
	}
}
