package ElteTo;

/**
 * A column of a bound ResultSet.
 */
public interface QueryColumn {
}
