package ElteTo;

/**
 * What a statement reads its data through; its members come with the code that uses them.
 */
public interface DataProvider {
}
