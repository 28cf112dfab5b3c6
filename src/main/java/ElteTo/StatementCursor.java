package ElteTo;

import java.util.ArrayList;
import java.util.List;

/**
 * Goes through the SELECT blocks of a statement: the statement itself, or each side of a UNION.
 */
final class StatementCursor {

	private final List<SelectStatement> blocks;
	private int position;

	StatementCursor(SqlStatement statement) {
		this.blocks = blocks(statement);
	}

	/** The next block, or null after the last. */
	SelectStatement next() {
		return position < blocks.size() ? blocks.get(position++) : null;
	}

	/**
	 * Left side before right, so blocks come in written order and nested UNIONs flatten. A
	 * statement that is neither yields an empty list, and next gives null at once.
	 */
	static List<SelectStatement> blocks(SqlStatement statement) {
		List<SelectStatement> list = new ArrayList<>();
		if (statement instanceof UnionQuery) {
			list.addAll(blocks(((UnionQuery) statement).getLeft()));
			list.addAll(blocks(((UnionQuery) statement).getRight()));
		} else if (statement instanceof SelectStatement) {
			list.add((SelectStatement) statement);
		}
		return list;
	}
}
