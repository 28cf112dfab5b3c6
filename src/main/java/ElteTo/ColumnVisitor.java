package ElteTo;

/**
 * The callback visitor for columns.
 */
public interface ColumnVisitor {

	/**
	 * Process the column node.
	 *
	 * @param node  The column node.
	 * @param valueConstruct  The caller construct that executes this call-back routine.
	 * @return  The resulting node.
	 */
	public QueryNode apply(QueryNode node, TableKind valueConstruct);

	/**
	 * Determine whether or not the node satisfies the visitor's
	 * search criteria
	 *
	 * @param node  The column node.
	 * @param valueConstruct  The caller construct that executes this call-back routine.
	 * @return true if the node matches; false otherwise
	 */
	public boolean matches(QueryNode node, TableKind valueConstruct);

	/**
	 * Test whether or not the node is excluded.
	 *
	 * @param node  The column node.
	 * @param valueConstruct  The caller construct that executes this call-back routine.
	 * @return true if the node is excluded; false otherwise
	 */
	public boolean excludes(QueryNode node, TableKind valueConstruct);
}
