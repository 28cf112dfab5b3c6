package ElteTo;

/**
 * Declares a cursor over a readable source: type support, count, skip, position, open state and
 * more-data checks.
 */
public interface ReadableSource {
    boolean supports(int readObjectType) throws Exception;

    int count() throws Exception;

    void skip(int count) throws Exception;

    int position() throws Exception;

    boolean hasNext() throws Exception;

    boolean isOpen() throws Exception;

    boolean hasMore();
}
