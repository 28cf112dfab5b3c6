package ElteTo;

/**
 * Visitor over the tree of a request's query blocks (UNIONs branch, SELECTs are the units), chained
 * to a parent that processes the same request afterwards.
 */
public abstract class BaseVisitor {

    protected final BaseVisitor parent;
    protected TraceLog logger;
    protected String name;

    protected BaseVisitor(final BaseVisitor parent) {
        this.parent = parent;
    }

    public QueryRequest process(final QueryRequest node) {
        if (node.getRoot() != null) {
            try {
                this.dispatch(node.getRoot());
            } catch (Exception e) {
                if (this.logger != null && this.logger.isEnabled(2)) {
                    this.logger.log(2, this.name, PlatformInfo.describe(e));
                }
            }
        }

        if (this.parent != null)
            return this.parent.process(node);

        return node;
    }

    /**
     * Walks the tree and visits each unit.
     */
    protected void dispatch(final SqlStatement node) throws Exception {
        if (node instanceof UnionQuery) {
            this.dispatch(((UnionQuery) node).getLeft());
            this.dispatch(((UnionQuery) node).getRight());
        } else if (node instanceof SelectStatement) {
            this.visitUnit((SelectStatement) node);
        }
    }

    protected void visitUnit(final SelectStatement source) throws Exception {
    }

    /**
     * Logger and name are passed down the whole parent chain.
     */
    public void setLogger(final TraceLog value) {
        this.logger = value;
        if (this.parent != null)
            this.parent.setLogger(value);
    }

    public void setName(final String value) {
        this.name = value;
        if (this.parent != null)
            this.parent.setName(value);
    }
}
