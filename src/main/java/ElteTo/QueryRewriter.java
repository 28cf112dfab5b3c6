package ElteTo;

import java.util.List;

/**
 * A rewriter of query statements, linked to the rewriter it was built on. Errors go to the shared
 * list.
 */
public abstract class QueryRewriter {

	protected final QueryRewriter parent;
	protected final List<Exception> errors;

	/**
	 * A null parent marks the first rewriter of a chain.
	 */
	protected QueryRewriter(QueryRewriter parent, List<Exception> errors) {
		this.parent = parent;
		this.errors = errors;
	}

	public abstract void visit(SqlStatement statement, MetadataClient client, VisitContext context) throws Exception;

	/** Runs the rewriters this one was built on, first to last, then this one. */
	protected void visitChain(SqlStatement statement, MetadataClient client, VisitContext context) throws Exception {
		// The recursion runs the oldest rewriter first and this one last, each once per call.
		if (parent != null) {
			parent.visitChain(statement, client, context);
		}
		visit(statement, client, context);
	}
}
