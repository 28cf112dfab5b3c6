package ElteTo;

import java.util.ArrayList;

/**
 * A list of the items of a statement, such as its columns.
 */
public class RowList<T> extends ArrayList<T> {
}
