/*
 * Answers static yes/no questions about parsed SELECT statements. These include whether select
 * items hold aggregates or nested aggregates (searched through function arguments), whether they
 * hold subqueries, and whether the query uses several tables. It also checks whether a query is
 * only simple aggregates, and whether a join chain has a shape and conditions that let it be
 * handled as a whole.
 */
package ElteTo;

import java.util.Iterator;

public class QueryAnalyzer
{
	/** Returns true if any attribute contains an aggregate function. **/
	public static boolean containsAggregate(RowList<ObjectRecord> attribs) { 
		boolean retval = false; 
		for (ObjectRecord att : attribs) { 
			// Stops at the first aggregate found.
			if (isAggregateExpr(att)) { 
				retval = true;
				break;
			} 
		} 
		
		return retval; 
	}

		

	public static boolean isAggregateExpr(Expression att) { 
		boolean retval = false; 
		// Only function calls can count. For UPPER(MAX(x)), UPPER is not an aggregate, but the
		// argument scan finds MAX and returns true.
		if (att instanceof FunctionCall) { 
			FunctionCall fct = (FunctionCall)att; 
			RowList<ObjectRecord>params = fct.getArguments(); 
			if (SqlFunctions.isAggregate(fct.getName())) { 
				return true; 
			}  else{ 
				Iterator<ObjectRecord>itPrm = params.iterator(); 
				while (itPrm.hasNext()) { 
					ObjectRecord prm = (ObjectRecord)itPrm.next(); 
					if (isAggregateExpr(prm)) { 
						return true; 
					} 
				} 
			} 
		} 
		
		return retval; 
	}

	/** Returns true if any attribute is a subquery term. **/ 
	public static boolean hasSubqueryTerm(RowList<ObjectRecord>attribs) { 
		Iterator<ObjectRecord>it = attribs.iterator(); 
		while (it.hasNext()) { 
			ObjectRecord att =  (ObjectRecord)it.next(); 
			// Only top-level items are checked; subqueries inside function arguments are not
			// searched.
			if (SqlFunctions.isSubquery(att)) { 
				return true; 
			} 
		} 
		return false; 
	} 

	public static boolean containsNestedAggregate(RowList<ObjectRecord> attribs) 
	{ 
		boolean retval = false; 
		Iterator<ObjectRecord>it = attribs.iterator(); 
		while (it.hasNext()) { 
			ObjectRecord att =  (ObjectRecord)it.next(); 
			if (isNestedAggregateExpr(att)) { 
				retval = true; 
				break; 
			} 
		} 
		
		return retval; 
	} 

	public static boolean isNestedAggregateExpr(Expression att) { 
		boolean retval = false; 
		if (att instanceof FunctionCall) { 
			FunctionCall fct = (FunctionCall)att; 
			RowList<ObjectRecord>params = fct.getArguments(); 
			// Same recursive search as isAggregateExpr, but tested against the nested-aggregate
			// function list.
			if (SqlFunctions.isNestedAggregate(fct.getName())) { 
				return true; 
			}  else {
				Iterator<ObjectRecord>itPrm = params.iterator(); 
				while (itPrm.hasNext()) { 
					ObjectRecord prm = (ObjectRecord)itPrm.next(); 
					if (isNestedAggregateExpr(prm)) { 
						return true; 
					} 
				} 
			} 
		} 
		
		return retval; 
	} 
 


	/** Returns true if the query involves more than one table. */ 
	protected static boolean isMultiTableJoin(SelectStatement rq) { 
		boolean retval = false; 
		// A single source does not count.
		if (rq.getTableList().size() > 1) { 
			retval = true; 
		} 
		
		return retval; 
	} 
    
	/** A query can be optimized if it is a simple aggregatation function such as min, max etc**/ 
	protected static boolean isSimpleAggregateQuery(SelectStatement rq) { 
	    // Any GROUP BY rules the query out.
	    if (rq.getGroupBy().size() > 0) {
			return false;
		}
		
		boolean bHasAgg = false;
		boolean bOthr = false;
		RowList <ObjectRecord> pc = rq.getSelectList();
		Iterator<ObjectRecord>it = pc.iterator();
		while(it.hasNext()) { 
		   	ObjectRecord elem = it.next();
			if (elem instanceof FunctionCall) {
			   FunctionCall fct = (FunctionCall)elem;
			  String name = fct.getName();
			  String upperName = PlatformInfo.upper(name);
			  // SUM, COUNT and COUNT_BIG always rule the query out, whatever their case.
			  if (PlatformInfo.equalsText("SUM", upperName) || PlatformInfo.equalsText("COUNT", upperName) || PlatformInfo.equalsText("COUNT_BIG", upperName)) { 
					return false; 
			  } 
			 
				if (SqlFunctions.isAggregate(name)) {
					// we have an aggregate; need to check its parameters
					RowList<ObjectRecord>params = fct.getArguments(); 
					// An aggregate with no arguments sets neither flag. Otherwise the first
					// argument decides: a Value counts as a simple aggregate, and anything else
					// counts as other.
					if (params.size() > 0) {
						ObjectRecord prm = (ObjectRecord)params.get(0);
						if (prm instanceof Value) {
							bHasAgg = true;
						} else {
							bOthr = true;
						}
					}
				}
			}  else if (elem instanceof ObjectIdField) {

				// if there is no from table, it's a simple query
				// that uses aggregates on values
				if (null == rq.getFrom()  || PlatformInfo.equalsText("NO_TABLE_QUERY_TABLE", rq.getTableName())) {
					bHasAgg = true;
				} else {
					bOthr = true;
				}
			}	else  { 
			    
				// Any other kind of select item makes the query non-simple.
				bOthr = true;	
			} 
		} 
		
		// Needs at least one qualifying aggregate and nothing else: MIN(5) alone is true, and
		// MIN(5) with another item that is not a qualifying aggregate is false.
		return bOthr == false && bHasAgg; 
	}

	/** Whether the source, or a table joined to it down the chain, is a nested join. **/
	protected static boolean isJoinedQuery(TableReference joinSource)
	{
		boolean retval = false;
		if(joinSource.isNested())
		{
			retval = true;
		}
		else if(joinSource.hasJoin())
		{ 
			// Follows join targets until a nested source is found or the chain ends.
			retval = isJoinedQuery(joinSource.getJoin().getTarget());
		}
		
		return retval;
	}

/** Checks whether a joined query can be pushed down as a whole.**/
	protected static boolean isPushableJoin(TableReference joinSource)
	{
		boolean bRetVal = true;
		
		if (joinSource.isNested()) {
			// A nested source must itself be pushable before its own join is considered.
			bRetVal = isPushableJoin(joinSource.getNested());
		}

			if (bRetVal) {
			if(joinSource.hasJoin())
			{
				JoinClause joinClause = joinSource.getJoin();
				TableReference left = joinSource;
				if (joinSource.isNested()) {
					// For a nested source, the left side is found by following the nested source's
					// join targets to the end.
					left = resolveLeftmostSource(joinSource.getNested());
				}
				TableReference right = resolveRightmostSource(joinClause.getTarget());
				// A join with no condition passes; otherwise the condition must tie the two sides'
				// columns together.
				bRetVal = matchesJoinColumns(joinClause.getCondition(), left, right) || (null == joinClause.getCondition());
				
				if (right.hasJoin()) {
					// the nested join must be of the same type
					bRetVal = bRetVal && (joinClause.getJoinType() == right.getJoin().getJoinType());
				}
				
				// nested join: check it recursively
				if (bRetVal) {
					// The right side is checked the same way, which walks the rest of the chain.
					bRetVal = isPushableJoin(right);
				}
			}
		}

		return bRetVal;
	}

	
	protected static boolean matchesJoinColumns(Condition join, TableReference left, TableReference right) {
		boolean nestedResult = false;
		// Only equality comparisons count, and both operands are treated as field references.
		if (join instanceof ComparisonCondition && JoinConditions.isEquality(join)) {
			ObjectIdField lfld = (ObjectIdField)((ComparisonCondition)join).getLeft();
			ObjectIdField rfld = (ObjectIdField)((ComparisonCondition)join).getRight();

			// Matches by alias in either orientation, or by table name in either orientation. For
			// example, a.id = b.aid with left alias a and right alias b gives true.
			nestedResult = (PlatformInfo.equalsText(left.getAlias(), lfld.getTableAlias()) && PlatformInfo.equalsText(right.getAlias(), rfld.getTableAlias())) 
				|| (PlatformInfo.equalsText(left.getAlias(), rfld.getTableAlias()) && PlatformInfo.equalsText(right.getAlias(), lfld.getTableAlias())) 
				|| (PlatformInfo.equalsText(left.getName(), lfld.getTable().getName()) && PlatformInfo.equalsText(right.getName(), rfld.getTable().getName())) 
				|| (PlatformInfo.equalsText(left.getName(), rfld.getTable().getName()) && PlatformInfo.equalsText(right.getName(), lfld.getTable().getName()));
		}
		return nestedResult;
	}
	/**Checks for a simple join condition**/
	protected static boolean isSimpleJoinCondition(JoinClause joinClause)
	{
		boolean retval = true;
		
		// A missing clause counts as simple, which also ends the recursion at the last join.
		if( joinClause != null)
		{
			// Every join down the chain must use an equality condition.
			retval = JoinConditions.isEquality(joinClause.getCondition());
			if(retval)
			{
				retval = isSimpleJoinCondition(joinClause.getTarget().getJoin());
			}
		}
		
		return retval;
	}


	private static TableReference resolveLeftmostSource(TableReference from) {
		TableReference nestedResult = from;
		if (from.hasJoin()) {
			// Follows join targets to the last source in the chain.
			nestedResult = resolveLeftmostSource(from.getJoin().getTarget());
		}

		return nestedResult;
	}

	private static TableReference resolveRightmostSource(TableReference from) {
		TableReference nestedResult = from;
		if (from.isNested()) {
			// Follows nested sources down to the innermost one.
			nestedResult = resolveRightmostSource(from.getNested());
		}

		return nestedResult;
	}

}
