package ElteTo;

/**
 * Carries the offset of the page a procedure reads between its runs: the procedure reads the
 * offset to start from and sets the next one when more pages follow.
 */
public interface PageProvider {

	/**
	 * The offset the next run starts from.
	 */
	String getOffset();

	void setOffset(String offset);

	/** The text of the query the pages are read for. */
	void setQueryText(String queryText);
}
