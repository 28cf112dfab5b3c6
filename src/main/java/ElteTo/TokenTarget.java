package ElteTo;

/**
 * Where a token parser's tokens go: it takes each token's text, and says how long a token may be.
 */
interface TokenTarget {

	/**
	 * The length a token may reach for this target.
	 */
	int getLimit();

	void setValue(String value);
}
