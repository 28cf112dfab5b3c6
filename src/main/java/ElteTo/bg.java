package ElteTo;

/**
 * A Huffman tree node: a leaf for symbol b, or a parent of two nodes; weight is the sum of the
 * counts below it.
 */
class bg {

	/** The symbol of a leaf, -1 for a parent. */
	public int b;
	final int weight;
	private final bg left;
	private final bg right;

	bg(int symbol, int weight) {
		this.b = symbol;
		this.weight = weight;
		this.left = null;
		this.right = null;
	}

	bg(bg left, bg right) {
		this.b = -1;
		this.weight = left.weight + right.weight;
		this.left = left;
		this.right = right;
	}

	/** Stores the depth of each leaf below this node as its code length. */
	public void a(byte[] lengths, int depth) {
		if (left == null) {
			lengths[b] = (byte) depth;
		} else {
			left.a(lengths, depth + 1);
			right.a(lengths, depth + 1);
		}
	}
}
