package ElteTo;

/**
 * An expression made of others. getChildren gives the node's own array: storing into it replaces
 * a child.
 */
interface CompositeExpression {

	/**
	 * A copy here would silently drop replacements stored into it.
	 */
	Expression[] getChildren();
}
