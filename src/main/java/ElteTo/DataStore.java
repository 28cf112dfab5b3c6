package ElteTo;

/**
 * A store of data.
 */
public interface DataStore {
}
