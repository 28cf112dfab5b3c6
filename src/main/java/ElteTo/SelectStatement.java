package ElteTo;

/**
 * SELECT: its select list, FROM sources, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET.
 */
public class SelectStatement extends SqlStatement {

	boolean distinct;
	RowList<ObjectRecord> selectList = new RowList<>();
	TableReference from;
	RowList<ObjectRecord> groupBy = new RowList<>();
	Condition having;
	RowList<OrderByItem> orderBy = new RowList<>();
	Value limit;
	Value offset;

	public SelectStatement(ParseContext context) {
		super(StatementType.SELECT, context);
	}

	public boolean isDistinct() {
		return distinct;
	}

	public RowList<ObjectRecord> getSelectList() {
		return selectList;
	}

	/** The first FROM source, with the joins that follow it; null without FROM. */
	public TableReference getFrom() {
		return from;
	}

	/** Every source the query reads, in order. */
	public RowList<TableReference> getTableList() {
		RowList<TableReference> sources = new RowList<>();
		if (from != null) {
			from.collect(sources);
		}
		return sources;
	}

	public Condition getWhere() {
		return where;
	}

	public RowList<ObjectRecord> getGroupBy() {
		return groupBy;
	}

	public Condition getHaving() {
		return having;
	}

	public RowList<OrderByItem> getOrderBy() {
		return orderBy;
	}

	public Value getLimit() {
		return limit;
	}

	public Value getOffset() {
		return offset;
	}

	@Override
	protected void copyFrom(SqlStatement rhs) {
		super.copyFrom(rhs);
		SelectStatement s = (SelectStatement) rhs;
		distinct = s.distinct;
		selectList.addAll(s.selectList);
		from = s.from;
		groupBy.addAll(s.groupBy);
		having = s.having;
		orderBy.addAll(s.orderBy);
		limit = s.limit;
		offset = s.offset;
	}

	@Override
	public Object clone() {
		SelectStatement copy = new SelectStatement(context);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public String toString() {
		return "SELECT " + (distinct ? "DISTINCT " : "") + ObjectRecord.list(selectList, true) + (from == null ? "" : " FROM " + from)
				+ whereText() + (groupBy.isEmpty() ? "" : " GROUP BY " + ObjectRecord.list(groupBy, false))
				+ (having == null ? "" : " HAVING " + having) + (orderBy.isEmpty() ? "" : " ORDER BY " + ObjectRecord.list(orderBy, false))
				+ (limit == null ? "" : " LIMIT " + limit) + (offset == null ? "" : " OFFSET " + offset);
	}
}
