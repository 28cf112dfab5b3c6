package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a VQL query from its parts: SELECT columns FROM source [WHERE ...] [ORDER BY ...] [LIMIT n]
 * [OFFSET m]. A query with no column selects id.
 */
public class QueryClauseBuilder {

	private final List<String> columns = new ArrayList<>();
	private final List<String> from = new ArrayList<>();
	private String where;
	private final StringBuilder orderBy = new StringBuilder();
	private String limit;
	private String offset;

	/** A column once, whatever its case. */
	public void addColumn(String column) {
		// Compared without case, so "Name" after "name" is not added and the first spelling is
		// kept.
		if (!PlatformInfo.contains(columns.toArray(new String[0]), column, true)) {
			columns.add(column);
		}
	}

	/** A source once. */
	public void addFrom(String source) {
		// Sources are compared exactly, case included.
		if (!from.contains(source)) {
			from.add(source);
		}
	}

	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * The builder itself is given out, so text appended through it shows in build.
	 */
	public StringBuilder getOrderBy() {
		return orderBy;
	}

	/** Text for the ORDER BY part, its keyword included. */
	public void appendOrderBy(CharSequence text) {
		orderBy.append(text);
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String build() {
		StringBuilder q = new StringBuilder("SELECT ").append(columns.isEmpty() ? "id" : String.join(", ", columns));
		q.append(" FROM ").append(String.join(", ", from));
		if (!PlatformInfo.isEmpty(where)) {
			q.append(" WHERE ").append(where);
		}
		if (orderBy.length() > 0) {
			// orderBy carries its own ORDER BY keyword, so only a space goes before it.
			q.append(' ').append(orderBy);
		}
		if (!PlatformInfo.isEmpty(limit)) {
			q.append(" LIMIT ").append(limit);
		}
		if (!PlatformInfo.isEmpty(offset)) {
			q.append(" OFFSET ").append(offset);
		}
		return q.toString();
	}
}
