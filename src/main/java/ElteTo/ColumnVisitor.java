package ElteTo;

/**
 * The callback visitor for columns.
 */
public interface ColumnVisitor {

	/**
	 * Process the column node.
	 *
	 * @param node  The column node.
	 * @param tableKind  The caller construct that executes this call-back routine.
	 * @return  The resulting node.
	 */
	public QueryNode apply(QueryNode node, TableKind tableKind);

	/**
	 * Determine whether or not the node satisfies the visitor's
	 * search criteria
	 *
	 * @param node  The column node.
	 * @param tableKind  The caller construct that executes this call-back routine.
	 * @return true if the node matches; false otherwise
	 */
	public boolean matches(QueryNode node, TableKind tableKind);

	/**
	 * Test whether or not the node is excluded.
	 *
	 * @param node  The column node.
	 * @param tableKind  The caller construct that executes this call-back routine.
	 * @return true if the node is excluded; false otherwise
	 */
	public boolean excludes(QueryNode node, TableKind tableKind);
}
