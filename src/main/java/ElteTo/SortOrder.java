package ElteTo;

/**
 * The direction of an ORDER BY item.
 */
public enum SortOrder {
	/**
	 * The parser uses Asc when an ORDER BY item has neither ASC nor DESC.
	 */
	Asc,
	Desc
}
