/*
 * Holds a description of one page of results, of type TYPE_PAGE or TYPE_CURSOR, fixed at
 * construction since no setters exist.
 */
package ElteTo;

public class PaginationInfo {

    public static int TYPE_PAGE = 0;
    public static int TYPE_CURSOR = 1;

    private int offset;
    private int limit;
    private int size;
    private int type;
    private int total;
    /**
     * hasMore and last are stored as given; neither is derived from the other or from the counts.
     */
    private boolean hasMore;
    private boolean last;

    /** A page of the type: where it starts, how many rows it may and does hold, how many all pages hold. */
    public PaginationInfo(int type, int offset, int limit, int size, int total, boolean hasMore, boolean last) {
        this.type = type;
        this.offset = offset;
        this.limit = limit;
        this.size = size;
        this.total = total;
        this.hasMore = hasMore;
        this.last = last;
    }

    /**
     * Offset, limit, size and hasMore are readable only for TYPE_PAGE and throw for any other
     * type; getType, isLast and getTotal answer for every type.
     */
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
     * The rows of this page; getTotal gives those of all pages.
     */
    public int getSize() throws SqlException {
        if (type != TYPE_PAGE) {
            throw Exceptions.create(ErrorCategory.CORE, "Feature not implemented for this pagination type!");
        }
        return size;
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
        return total;
    }
}
