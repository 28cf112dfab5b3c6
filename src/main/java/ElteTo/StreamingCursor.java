package ElteTo;

/**
 * A cursor whose rows arrive while it is read, rather than all at once.
 */
public interface StreamingCursor extends StreamCursor {
}
