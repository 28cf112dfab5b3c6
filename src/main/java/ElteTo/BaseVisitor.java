package ElteTo;

/**
 * Visitor over a binary tree of units, chained to a parent that processes the same unit
 * afterwards.
 */
public abstract class BaseVisitor {

    protected final BaseVisitor parent;
    protected TraceLog logger;
    protected String name;

    protected BaseVisitor(final BaseVisitor parent) {
        this.parent = parent;
    }

    public ParsedUnit process(final ParsedUnit node) {
        if (node.getRoot() != null) {
            try {
                this.dispatch(node.getRoot());
            } catch (Exception e) {
                if (this.logger != null && this.logger.isEnabled(2)) {
                    this.logger.log(2, this.name, StringUtil.describe(e));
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
    protected void dispatch(final TreeNode node) throws Exception {
        if (node instanceof BranchNode) {
            this.dispatch(((BranchNode) node).getLeft());
            this.dispatch(((BranchNode) node).getRight());
        } else if (node instanceof UnitNode) {
            this.visitUnit((UnitNode) node);
        }
    }

    protected void visitUnit(final UnitNode source) throws Exception {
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
