package ElteTo;

import java.util.List;

/**
 * Binds a statement's columns before a rewriter works on them, so that select-list columns carry
 * their table; errors go to the list.
 */
final class RewriteVisitor extends FieldBinder {

	private final MetadataClient client;
	private final VisitContext context;

	RewriteVisitor(QueryRewriter parent, List<Exception> errors, MetadataClient client, VisitContext context) {
		super(parent, errors);
		this.client = client;
		this.context = context;
	}

	public void visitSafely(SqlStatement statement) {
		// Uses the client and context fixed at construction, so one visitor binds in one context
		// only.
		bind(statement, client, context);
	}
}
