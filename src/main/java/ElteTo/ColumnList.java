package ElteTo;

/**
 * The columns of a MySQL result set, in order.
 */
public class ColumnList extends java.util.ArrayList<WireColumn> {
}
