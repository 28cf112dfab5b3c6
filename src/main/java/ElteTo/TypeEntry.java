package ElteTo;

/**
 * What a TypeMatrix keeps in a cell; its members come with the code that fills the matrix.
 */
public interface TypeEntry {
}
