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
	public ColumnNode apply(ColumnNode node, ValueConstruct valueConstruct);

	/**
	 * Determine whether or not the node satisfies the visitor's
	 * search criteria
	 *
	 * @param node  The column node.
	 * @param valueConstruct  The caller construct that executes this call-back routine.
	 * @return true if the node matches; false otherwise
	 */
	public boolean matches(ColumnNode node, ValueConstruct valueConstruct);

	/**
	 * Test whether or not the node is excluded.
	 *
	 * @param node  The column node.
	 * @param valueConstruct  The caller construct that executes this call-back routine.
	 * @return true if the node is excluded; false otherwise
	 */
	public boolean excludes(ColumnNode node, ValueConstruct valueConstruct);
}
