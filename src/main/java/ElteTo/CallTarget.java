package ElteTo;

/**
 * The target of a deferred call.
 */
interface CallTarget {

	void indexOp(int index);

	/**
	 * The offset is a long, so positions past Integer.MAX_VALUE fit.
	 */
	void namedOp(String path, String mode, boolean flag, long offset, String label);

	void dataOp(int index, long length, byte[] data);

	void indexOpAlt(int index);
}
