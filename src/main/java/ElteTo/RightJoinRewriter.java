package ElteTo;

import java.util.List;

class RightJoinRewriter extends imd {
	public RightJoinRewriter(imd parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void rewrite(wtb conn, znb statement, tld query) throws Exception {
		// Connections that are not ptb pass through untouched; vtb is treated as a pair whose two
		// sides are rewritten in turn.
		if (!(conn instanceof ptb))
			return;
		if (conn instanceof vtb) {
			rewrite(((vtb) conn).r(), statement, query);
			rewrite(((vtb) conn).v(), statement, query);
		} else {
			utb select = (utb) conn;

			// visit all the expression nodes
			wld vc = new wld(this, b, statement, query);
			vc.visitSafely(select);

			// go through our list of expressions and rewrite the right joins
			crb exprs = select.v();
			boolean modified = false;
			// Every entry of the list is cast to ztb, so a non-join entry here fails with a
			// ClassCastException.
			for (int i = 0; i < exprs.size(); i++) {
				ztb join = (ztb) exprs.get(i);
				if (hasRightJoin(join)) {
					modified = true;
					// The chain is flattened before the swap, so swapRightJoin sees one nested
					// left operand rather than a linked chain.
					exprs.set(i, swapRightJoin(flattenJoinChain(join)));
				}
			}
			// The list is written back only when a right join was rewritten.
			if (modified)
				select.b(exprs);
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
	private static ztb flattenJoinChain(final ztb join) throws Exception {
		// A lone join with no follow-on link has nothing to flatten and is returned as is.
		if (join == null || join.e() == null)
			return join;

		/*
		 * each join is either complex (base join left operand is a join) or
		 * simple (left operand is a simple reference expression)
		 */
		ztb flattened;
		if (join.q()) {
			flattened = join.f();
		} else if (join.p()) {
			flattened = ztb.a(join.g()).a(join.d()).a();
		} else {
			flattened = ztb.a(join.a(), join.b(), join.c()).b(join.d()).a();
		}
		msb next = join.e();
		// Each link folds the join built so far into a new left operand, so a chain A j1 B j2 C
		// becomes ((A j1 B) j2 C).
		do {
			// but each of the joins may be a complex expression
			ztb nj = next.c();
			ztb nested = ztb.a(nj.a(), nj.b(),
					nj.c()).b(nj.d()).a((msb) null).a(nj.f()).a(nj.g()).a(
							nj.h()).a(nj.m()).a(nj.n()).a();
			// A left side that already carries a join is wrapped as a nested operand before the
			// next link is attached.
			boolean c = flattened.u();
			if (c)
				flattened = ztb.b(flattened).a();
			flattened = uld.a(flattened,
					nested,
					next.a(),
					next.f(),
					next.e(),
					next.d());
			next = nj.e();
		} while (next != null);
		return flattened;
	}

	/**
	 * Returns true if the join or nested joins contain a right join.
	 * 
	 * @param join
	 *            join
	 * @return true if the join or nested join tree contains a right join
	 */
	private static boolean hasRightJoin(final ztb join) {
		boolean nested = false;
		if (join != null && join.u()) {
			if (join.q())
				nested = hasRightJoin(join.f());
			// The nested side is checked first; the link's own type is looked at only when nothing
			// was found inside it.
			if (!nested && join.u()) {
				msb next = join.e();
				if (lpb.RIGHT == next.a()) {
					nested = true;
				} else {
					nested = hasRightJoin(next.c());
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
	private static ztb swapRightJoin(final ztb join)
			throws Exception {
		// A join with neither a link nor a nested operand holds nothing to swap.
		if (join == null || !join.u() && !join.q()) {
			return join;
		}

		// rewrite nested joins first
		ztb rewrite = join;
		if (join.q()) {
			ztb nested = join.f();
			ztb nr = swapRightJoin(nested);
			// The join is rebuilt only when the nested rewrite returned a new object, which keeps
			// unchanged subtrees shared.
			if (nested != nr) {
				rewrite = ztb.a(join.a(), join.b(), join.c()).b(join.d()).a(
						join.e()).a(nr).a(join.g()).a(join.h()).a(join.m())
						.a(join.n()).a();
			}
		}

		// then rewrite the right joins
		if (rewrite.e() != null) {
			msb right = rewrite.e();
			if (lpb.RIGHT == right.a()) {
				// if the RHS is nested, then there could be right joins
				// nested in that one too, that we also need to fix.
				ztb rhs = right.c();
				if (rhs.q()) {
					rhs = swapRightJoin(rhs);
				}
				// The old left side becomes the right operand of the new left join, keeping its
				// kind: nested join, p() or r() form, or a plain reference.
				ztb left;
				if (rewrite.q()) {
					left = ztb.b(rewrite.f()).a();
				} else if (rewrite.p()) {
					left = ztb.b(rewrite.c()).a(rewrite.g()).b(
							rewrite.d()).a();
				} else if (rewrite.r()) {
					cub rtt = rewrite.h();
					left = ztb.b(rtt.d()).a(rtt).a();
				} else {
					left = ztb
							.a(rewrite.a(), rewrite.b(), rewrite.c())
							.b(rewrite.d()).a((msb) null).a(
									rewrite.f()).a(
									rewrite.g()).a(
									rewrite.h()).a(
									rewrite.m()).a(
									rewrite.n()).a();
				}

				// swap the joins
				msb nj = new msb(lpb.LEFT, left, right.d(),
						right.e(), right.f());
				// The former right operand becomes the base of the rewritten join, so "A RIGHT
				// JOIN B" becomes "B LEFT JOIN A" with the same condition.
				rewrite = ztb.a(rhs.a(), rhs.b(), rhs.c()).b(rhs.d()).a(nj)
						.a(rhs.f()).a(rhs.g()).a(rhs.h()).a(
								rhs.m()).a(rhs.n()).a();
			}
		}
		return rewrite;
	}
}
