package ElteTo;

/**
 * SELECT: its select list, FROM sources, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET.
 */
public class SelectStatement extends SqlStatement implements QueryExpression {

	boolean distinct;
	RowList<ObjectRecord> selectList = new RowList<>();
	/** The FROM sources, each with the joins that follow it. */
	RowList<TableReference> sources = new RowList<>();
	RowList<ObjectRecord> groupBy = new RowList<>();
	/** WITH ROLLUP, or null. */
	String groupByModifier;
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

	@Override
	public RowList<ObjectRecord> getSelectList() {
		return selectList;
	}

	public void setSelectList(RowList<ObjectRecord> selectList) {
		this.selectList = selectList;
	}

	/** The first FROM source, with the joins that follow it; null without FROM. */
	public TableReference getFrom() {
		return sources.isEmpty() ? null : sources.get(0);
	}

	public TableReference getSource() {
		// This is the same as getFrom and getTableRef: it gives only the first FROM source.
		return getFrom();
	}

	/** The FROM sources, each with the joins that follow it. */
	public RowList<TableReference> getSources() {
		return sources;
	}

	public void setSources(RowList<TableReference> sources) {
		this.sources = sources;
	}

	@Override
	public TableReference getTableRef() {
		return getFrom();
	}

	/** Every source the query reads, joins and parentheses opened, in order. */
	public RowList<TableReference> getTableList() {
		RowList<TableReference> list = new RowList<>();
		for (TableReference t : sources) {
			// Each source adds itself and its joined targets, so a join chain yields several
			// entries.
			t.collect(list);
		}
		return list;
	}

	public Condition getWhere() {
		return where;
	}

	public RowList<ObjectRecord> getGroupBy() {
		return groupBy;
	}

	public String getGroupByModifier() {
		return groupByModifier;
	}

	public void setGroupBy(RowList<ObjectRecord> groupBy, String modifier) {
		this.groupBy = groupBy;
		// Setting the list always resets the modifier, so pass null to drop WITH ROLLUP.
		this.groupByModifier = modifier;
	}

	/** The PARTITION BY list; the parser reads none, so it is empty. */
	public RowList<ObjectRecord> getPartitionBy() {
		// A new empty list is made on each call, so anything added to it is lost.
		return new RowList<>();
	}

	public Condition getHaving() {
		return having;
	}

	public void setHaving(Condition having) {
		this.having = having;
	}

	public RowList<OrderByItem> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(RowList<OrderByItem> orderBy) {
		this.orderBy = orderBy;
	}

	public Value getLimit() {
		return limit;
	}

	public void setLimit(Value limit) {
		this.limit = limit;
	}

	/** The queries this block is in a UNION with; a UNION is a UnionQuery, so a block has none. */
	public RowList<SqlStatement> getUnions() {
		// A new list is made on each call, so adding to it changes nothing.
		return new RowList<>();
	}

	public Value getOffset() {
		return offset;
	}

	/** Shows the visitor the statement, its select items, the tables it reads and its WHERE. */
	@Override
	public void accept(ItemVisitor visitor) throws Exception {
		// GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET are not shown to the visitor.
		visitor.visit((SqlStatement) this);
		for (ObjectRecord item : selectList) {
			visitor.visit(item);
		}
		for (TableReference t : getTableList()) {
			visitor.visit((QueryNode) t);
		}
		if (where != null) {
			visitor.visit(where);
		}
	}

	@Override
	protected void copyFrom(SqlStatement rhs) {
		super.copyFrom(rhs);
		SelectStatement s = (SelectStatement) rhs;
		distinct = s.distinct;
		// The lists are appended to rather than replaced, and their items are the same objects as
		// in rhs. Changing an item therefore changes both statements.
		selectList.addAll(s.selectList);
		sources.addAll(s.sources);
		groupBy.addAll(s.groupBy);
		groupByModifier = s.groupByModifier;
		having = s.having;
		orderBy.addAll(s.orderBy);
		limit = s.limit;
		offset = s.offset;
	}

	@Override
	public Object clone() {
		// A fresh statement has empty lists, so copyFrom's appends give exactly rhs's items.
		SelectStatement copy = new SelectStatement(context);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public String toString() {
		// Each clause is printed only when present, with LIMIT before OFFSET.
		return "SELECT " + (distinct ? "DISTINCT " : "") + ObjectRecord.list(selectList, true) + (sources.isEmpty() ? "" : " FROM " + ObjectRecord.list(sources, false))
				+ whereText() + (groupBy.isEmpty() ? "" : " GROUP BY " + ObjectRecord.list(groupBy, false))
				+ (groupByModifier == null ? "" : " " + groupByModifier)
				+ (having == null ? "" : " HAVING " + having) + (orderBy.isEmpty() ? "" : " ORDER BY " + ObjectRecord.list(orderBy, false))
				+ (limit == null ? "" : " LIMIT " + limit) + (offset == null ? "" : " OFFSET " + offset);
	}
}
