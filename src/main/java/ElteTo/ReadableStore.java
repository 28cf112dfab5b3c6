package ElteTo;

/**
 * A readable data store.
 */
public interface ReadableStore extends DataStore {
}
