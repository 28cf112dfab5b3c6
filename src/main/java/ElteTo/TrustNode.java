package ElteTo;

/**
 * A node of a trust chain that may still need setting up.
 */
interface TrustNode {

	/**
	 * False while the node still needs setting up.
	 */
	boolean isReady();
}
