package ElteTo;

/**
 * A column of a bound ResultSet; its members come with the code that uses them.
 */
public interface QueryColumn {
}
