package ElteTo;

/**
 * A Huffman tree node: a leaf for a symbol, or a parent of two nodes; weight is the sum of the
 * counts below it.
 */
class HuffmanNode {

	/** The symbol of a leaf, -1 for a parent. */
	public int symbol;
	final int weight;
	private final HuffmanNode left;
	private final HuffmanNode right;

	HuffmanNode(int symbol, int weight) {
		this.symbol = symbol;
		this.weight = weight;
		this.left = null;
		this.right = null;
	}

	HuffmanNode(HuffmanNode left, HuffmanNode right) {
		this.symbol = -1;
		// Weights add: leaves of 3 and 5 give a parent of 8.
		this.weight = left.weight + right.weight;
		this.left = left;
		this.right = right;
	}

	/** Stores the depth of each leaf below this node as its code length. */
	public void assignLengths(byte[] lengths, int depth) {
		// A parent always has both children, so a null left marks a leaf.
		if (left == null) {
			// Depth is counted from the root, so with two leaves each gets length 1. The lengths
			// array must reach the largest symbol.
			lengths[symbol] = (byte) depth;
		} else {
			left.assignLengths(lengths, depth + 1);
			right.assignLengths(lengths, depth + 1);
		}
	}
}
