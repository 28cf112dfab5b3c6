package ElteTo;

import java.util.List;

class RightJoinRewriter extends QueryRewriter {
	public RightJoinRewriter(QueryRewriter parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(SqlStatement conn, MetadataClient statement, VisitContext query) throws Exception {
		// Statements that are not queries pass through untouched; a UNION is treated as a pair whose
		// two sides are rewritten in turn.
		if (!(conn instanceof QueryExpression))
			return;
		if (conn instanceof UnionQuery) {
			visit(((UnionQuery) conn).getLeft(), statement, query);
			visit(((UnionQuery) conn).getRight(), statement, query);
		} else {
			SelectStatement select = (SelectStatement) conn;

			// visit all the expression nodes
			RewriteVisitor vc = new RewriteVisitor(this, errors, statement, query);
			vc.visitSafely(select);

			// go through our list of expressions and rewrite the right joins
			RowList<TableReference> exprs = select.getSources();
			boolean modified = false;
			// Each entry is a FROM source with the joins that follow it.
			for (int i = 0; i < exprs.size(); i++) {
				TableReference join = exprs.get(i);
				if (hasRightJoin(join)) {
					modified = true;
					// The chain is flattened before the swap, so swapRightJoin sees one nested
					// left operand rather than a linked chain.
					exprs.set(i, swapRightJoin(flattenJoinChain(join)));
				}
			}
			// The list is written back only when a right join was rewritten.
			if (modified)
				select.setSources(exprs);
		}
	}

	/**
	 * Flattens all the joins in this nested join chain.
	 * 
	 * @param join
	 *            join
	 * @return flattened join
	 * @throws Exception
	 *             on rewrite failure
	 */
	private static TableReference flattenJoinChain(final TableReference join) throws Exception {
		// A lone join with no follow-on link has nothing to flatten and is returned as is.
		if (join == null || join.getJoin() == null)
			return join;

		/*
		 * each join is either complex (base join left operand is a join) or
		 * simple (left operand is a simple reference expression)
		 */
		TableReference flattened = join.isNested() ? join.getNested() : copySource(join);
		JoinClause next = join.getJoin();
		// Each link folds the join built so far into a new left operand, so a chain A j1 B j2 C
		// becomes ((A j1 B) j2 C).
		do {
			// but each of the joins may be a complex expression
			TableReference nj = next.getTarget();
			TableReference nested = copySource(nj);
			// A left side that already carries a join is wrapped as a nested operand before the
			// next link is attached.
			flattened = flattened.hasJoin() ? wrap(flattened) : flattened == join.getNested() ? copySource(flattened) : flattened;
			flattened.join = new JoinClause(next.getJoinType(), nested, next.getCondition());
			next = nj.getJoin();
		} while (next != null);
		return flattened;
	}

	/** The source without the join after it. */
	private static TableReference copySource(final TableReference t) {
		TableReference copy = new TableReference(t.getCatalog(), t.getSchema(), t.getName());
		copy.alias = t.getAlias();
		copy.query = t.getQuery();
		copy.function = t.function;
		copy.nested = t.getNested();
		return copy;
	}

	/** The joined sources in parentheses. */
	private static TableReference wrap(final TableReference joined) {
		TableReference t = new TableReference(null, null, null);
		t.nested = joined;
		return t;
	}

	/**
	 * Returns true if the join or nested joins contain a right join.
	 * 
	 * @param join
	 *            join
	 * @return true if the join or nested join tree contains a right join
	 */
	private static boolean hasRightJoin(final TableReference join) {
		boolean nested = false;
		if (join != null && (join.hasJoin() || join.isNested())) {
			if (join.isNested())
				nested = hasRightJoin(join.getNested());
			// The nested side is checked first; the link's own type is looked at only when nothing
			// was found inside it.
			if (!nested && join.hasJoin()) {
				JoinClause next = join.getJoin();
				if (JoinType.RIGHT == next.getJoinType()) {
					nested = true;
				} else {
					nested = hasRightJoin(next.getTarget());
				}
			}
		}
		return nested;
	}

	/**
	 * Swaps the left and right joins, turning a right join into a left join.
	 * 
	 * @param join
	 *            join
	 * @return rewritten join
	 * @throws Exception
	 *             on failure
	 */
	private static TableReference swapRightJoin(final TableReference join)
			throws Exception {
		// A join with neither a link nor a nested operand holds nothing to swap.
		if (join == null || !join.hasJoin() && !join.isNested()) {
			return join;
		}

		// rewrite nested joins first
		TableReference rewrite = join;
		if (join.isNested()) {
			TableReference nested = join.getNested();
			TableReference nr = swapRightJoin(nested);
			// The join is rebuilt only when the nested rewrite returned a new object, which keeps
			// unchanged subtrees shared.
			if (nested != nr) {
				rewrite = copySource(join);
				rewrite.nested = nr;
				rewrite.join = join.getJoin();
			}
		}

		// then rewrite the right joins
		if (rewrite.getJoin() != null) {
			JoinClause right = rewrite.getJoin();
			if (JoinType.RIGHT == right.getJoinType()) {
				// if the RHS is nested, then there could be right joins
				// nested in that one too, that we also need to fix.
				TableReference rhs = right.getTarget();
				if (rhs.isNested()) {
					rhs = swapRightJoin(rhs);
				}
				// The old left side becomes the right operand of the new left join, keeping its
				// kind: nested join, derived table, table function or a plain reference.
				TableReference left = rewrite.isNested() ? wrap(rewrite.getNested()) : copySource(rewrite);

				// swap the joins
				JoinClause nj = new JoinClause(JoinType.LEFT, left, right.getCondition());
				// The former right operand becomes the base of the rewritten join, so "A RIGHT
				// JOIN B" becomes "B LEFT JOIN A" with the same condition.
				rewrite = copySource(rhs);
				rewrite.join = nj;
			}
		}
		return rewrite;
	}
}
