package ElteTo;

/**
 * A column of a result: what a cursor tells of each column it returns.
 */
public interface ColumnInfo {
}
