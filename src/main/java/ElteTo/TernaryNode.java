/*
 * Tree node with left, right and parent links. The constructor sets only the links and leaves
 * splitChar as char zero.
 */
package ElteTo;

class TernaryNode {
	public TernaryNode left;
	public TernaryNode right;
	public TernaryNode parent;
	public char splitChar;
	TernaryNode(TernaryNode parent, TernaryNode left, TernaryNode right) {
		this.left = left;
		this.right = right;
		this.parent = parent;
	}
}
