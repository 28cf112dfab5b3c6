package ElteTo;

/**
 * What a TypeMatrix keeps in a cell.
 */
public interface TypeEntry {
}
