package ElteTo;

/**
 * Reads or writes a session's records; its members come with the code that uses them.
 */
public interface RecordStream {
}
