package ElteTo;

/**
 * Reads or writes a session's records.
 */
public interface RecordStream {
}
