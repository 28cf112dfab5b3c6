package ElteTo;

/**
 * A cursor over several result sets, one after another.
 */
public interface MultiResultCursor {

	/** Moves to the next result set; false when there is none. */
	boolean advance() throws Exception;

	boolean isStreamingCursor();
}
