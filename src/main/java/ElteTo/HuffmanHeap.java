package ElteTo;

import java.util.PriorityQueue;

/**
 * A min-heap of Huffman nodes by weight, filled with a leaf for each symbol in use; ties go to the
 * node added first.
 */
class HuffmanHeap {

	/** The number of nodes in the heap. */
	public int size;
	/**
	 * The insertion counter breaks weight ties, so nodes of equal weight leave in the order added
	 * and the tree is the same on every run.
	 */
	private final PriorityQueue<Object[]> heap = new PriorityQueue<>((x, y) -> {
		int byWeight = Integer.compare(((HuffmanNode) x[0]).weight, ((HuffmanNode) y[0]).weight);
		return byWeight != 0 ? byWeight : Long.compare((Long) x[1], (Long) y[1]);
	});
	private long added;

	/** Throws code 132 when at most one symbol is in use, as no tree can be built. */
	HuffmanHeap(short[] counts, int n) throws DnsException {
		for (int i = 0; i < n; i++) {
			if (counts[i] != 0) {
				// Counts are read unsigned: a short of -1 means 65535.
				add(new HuffmanNode(i, counts[i] & 0xffff));
			}
		}
		// With no symbol or only one, no tree with two branches can be formed, hence code 132.
		if (size <= 1) {
			throw new DnsException(132, "Trivial heap.");
		}
	}

	/** Removes the lightest node. */
	public HuffmanNode poll() {
		size--;
		// Polling an empty heap throws NullPointerException.
		return (HuffmanNode) heap.poll()[0];
	}

	public void add(HuffmanNode node) {
		heap.add(new Object[] {node, added++});
		size++;
	}
}
