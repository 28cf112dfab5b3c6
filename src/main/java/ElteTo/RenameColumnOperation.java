/*
 * Holds two object records for a rename-column schema statement, passing an empty column list to
 * the base class; both records are fixed at construction.
 */
package ElteTo;

/**
 * Represents a rename column operation.
 */
public final class RenameColumnOperation extends SchemaOperation
{
    public RenameColumnOperation(ObjectRecord left, ObjectRecord right) {
        super(StatementType.RENAME_COLUMN, new RowList<ColumnEntry>(), false, false, false);
        this.left = left;
        this.right = right;
    }

    public ObjectRecord getLeft() {
        return left;
    }

    public ObjectRecord getRight() {
        return right;
    }

    private final ObjectRecord left;
    private final ObjectRecord right;
}
