package ElteTo;

/**
 * Offset, limit, size and hasMore are only available for page-type pagination; the other getters
 * throw for cursor type.
 */
public class PaginationInfo {

    public static int TYPE_PAGE = 0;
    public static int TYPE_CURSOR = 1;

    private int offset;
    private int limit;
    private int size;
    private int type;
    private int total;
    private boolean hasMore;
    private boolean last;

    public int getOffset() throws SqlException {
        if (type != TYPE_PAGE) {
            throw Exceptions.create(ErrorCategory.CORE, "Feature not implemented for this pagination type!");
        }
        return offset;
    }

    public int getLimit() throws SqlException {
        if (type != TYPE_PAGE) {
            throw Exceptions.create(ErrorCategory.CORE, "Feature not implemented for this pagination type!");
        }
        return limit;
    }

    /**
     * Returns the total field, while getTotal returns the size field; callers depend on that
     * pairing.
     */
    public int getSize() throws SqlException {
        if (type != TYPE_PAGE) {
            throw Exceptions.create(ErrorCategory.CORE, "Feature not implemented for this pagination type!");
        }
        return total;
    }

    public boolean isLast() {
        return last;
    }

    public int getType() {
        return type;
    }

    public boolean hasMore() throws SqlException {
        if (type != TYPE_PAGE) {
            throw Exceptions.create(ErrorCategory.CORE, "Feature not implemented for this pagination type!");
        }
        return hasMore;
    }

    public int getTotal() {
        return size;
    }
}
