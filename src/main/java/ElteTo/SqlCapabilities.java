package ElteTo;

/**
 * Which clauses of a SELECT may go to the Vault; what may not is done on the driver.
 */
public class SqlCapabilities {

	/** The WHERE, ORDER BY, LIMIT and OFFSET clauses may all go. */
	public static final SqlCapabilities DEFAULT = new SqlCapabilities(true, true, true);

	/**
	 * A false flag keeps that clause on the driver. DEFAULT sends all three.
	 */
	public final boolean where;
	public final boolean orderBy;
	/**
	 * One flag covers both LIMIT and OFFSET.
	 */
	public final boolean limit;

	public SqlCapabilities(boolean where, boolean orderBy, boolean limit) {
		this.where = where;
		this.orderBy = orderBy;
		this.limit = limit;
	}
}
