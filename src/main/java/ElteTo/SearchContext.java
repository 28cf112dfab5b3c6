package ElteTo;

/**
 * What a search for the items of a statement runs in; the loaders here need nothing of it.
 */
public interface SearchContext {
}
